/*
 * Holds a value read from a TagReader: tag 128 stores raw bytes, and any other tag parses a
 * StructuredValue, leaving the other field null.
 */
package EvneVel;

class EncodedValue
{

    public StructuredValue value;
    public byte rawBytes[];

    public EncodedValue()
    {
        value = null;
        rawBytes = null;
    }

    public void read(TagReader reader)
    {
        if(reader.getTag() == 128)
        {
            rawBytes = reader.readBytes();
        } else
        {
            value = new StructuredValue();
            value.read(reader);
        }
    }
}
