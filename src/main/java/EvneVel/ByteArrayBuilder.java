package EvneVel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growing byte array that bytes, arrays, ranges and ASCII text are appended to.
 */
class ByteArrayBuilder extends ByteArrayOutputStream
{
    public ByteArrayBuilder ()
    {
        super ();
    }

    public ByteArrayBuilder (int capacity)
    {
        super (capacity);
    }

    public void appendByte (byte b)
    {
        write (b);
    }

    public void append (byte [] data)
    {
        write (data, 0, data.length);
    }

    /**
     * Appends the text as ASCII bytes.
     */
    public void append (String text)
    {
        append (text.getBytes (StandardCharsets.US_ASCII));
    }

    /**
     * Appends the bytes from index from up to, but not including, index to.
     */
    public void appendRange (byte [] data, int from, int to)
    {
        write (data, from, to - from);
    }
}
