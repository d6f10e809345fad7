package EvneVel;

class TaggedNode {
    public String text;
    public AttributeSet attributes;
    public ByteArrayBuilder value;
    public boolean present;

    public TaggedNode() {
        this.text = "";
        this.attributes = new AttributeSet();
        this.value = null;
        this.present = true;
    }

    /**
     * Reads a SEQUENCE holding a string, an attribute set and an optional value. The value stays
     * null when the sequence has no more elements.
     */
    public void parse(DerReader stream) {
        stream.enterSequence();
        this.text = stream.readString();
        this.attributes.read(stream);
        if (stream.hasMore()) {
            this.value = new ByteArrayBuilder();
            // constructed element: read every nested value
            if ((stream.peekTag() & 32) == 32) {
                // 160 is a context tag with the constructed bit set.
                stream.enter(160);
                while (stream.hasMore()) {
                    this.value.append(stream.readRaw());
                }
                stream.exit();
            } else {
                this.value.append(stream.readRaw());
            }
        }
        stream.exitSequence();
    }
}
