package EvneVel;

import java.util.Vector;

/**
 * A constructed element: its tag and the encodings of the elements inside it.
 */
class StructuredValue
{

    public int tag;
    public Vector<byte[]> elements;

    public StructuredValue()
    {
        tag = 0;
        elements = new Vector<byte[]>();
    }

    public void read(TagReader reader)
    {
        tag = reader.getTag();
        // Bit 0x20 of the tag marks a constructed encoding; a primitive element has no inner
        // elements to list.
        if((tag & 0x20) == 0)
            throw new CodecException("The element with tag 0x" + Integer.toHexString(tag) + " is not constructed.");
        reader.enter(tag);
        // Elements are added to those of any earlier read; the list is never cleared here.
        while(reader.hasNext())
            elements.add(reader.readRaw());
        reader.exit();
    }
}
