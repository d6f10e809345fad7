/*
 * Reads one DER sequence into a text string, an attribute set and an optional value. value stays
 * null when the sequence ends after the attributes, and parse never changes present, which the
 * constructor sets to true.
 */
package EvneVel;

class TaggedNode {
    public String text;
    public Asn1AttributeSet attributes;
    public ByteArrayBuilder value;
    public boolean present;

    public TaggedNode() {
        this.text = "";
        this.attributes = new Asn1AttributeSet();
        this.value = null;
        this.present = true;
    }

    public void parse(DerReader stream) {
        stream.enterSequence();
        this.text = stream.readString();
        this.attributes.read(stream);
        if (stream.hasMore()) {
            this.value = new ByteArrayBuilder();
            // constructed element: read every nested value
            if ((stream.peekTag() & 32) == 32) {
                // Bit 0x20 of a DER tag marks a constructed encoding. Its nested elements are
                // appended raw, one after another, without the enclosing tag and length.
                stream.enter(stream.peekTag());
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
