package EvneVel;

/**
 * A BerReader under the member names of value decoders.
 */
class TagReader extends BerReader
{

    public TagReader(byte[] data)
    {
        super(data);
    }

    /**
     * The identifier byte of the next element.
     */
    public int getTag()
    {
        return peekTag();
    }

    /**
     * The content of the next element, whatever its tag.
     */
    public byte[] readBytes()
    {
        // The tag is peeked rather than required, so an element with any tag is read.
        return readValue(peekTag());
    }
}
