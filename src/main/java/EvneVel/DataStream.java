package EvneVel;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream a procedure writes a file to: a local file it opened, a caller's stream, or
 * memory.
 */
public class DataStream extends FilterOutputStream
{
    public DataStream(OutputStream out)
    {
        super(out);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException
    {
        // This passes the range straight through, where FilterOutputStream's own version writes
        // one byte at a time.
        out.write(data, offset, length);
    }
}
