package EvneVel;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * A stream that gives at most the first limit bytes of the stream under it.
 */
public class BoundedInputStream extends FilterInputStream
{
    private long remaining;

    public BoundedInputStream(ByteArrayInputStream in, int limit)
    {
        super(in);
        remaining = Math.max(limit, 0);
    }

    @Override
    public int read() throws IOException
    {
        if(remaining <= 0)
            return -1;
        int b = in.read();
        if(b >= 0)
            remaining--;
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        if(remaining <= 0)
            return length == 0 ? 0 : -1;
        int n = in.read(buffer, offset, (int) Math.min(length, remaining));
        if(n > 0)
            remaining -= n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException
    {
        long skipped = in.skip(Math.min(n, remaining));
        remaining -= skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException
    {
        return (int) Math.min(in.available(), remaining);
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }
}
