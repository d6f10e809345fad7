/*
 * Writes fetched data to an output stream and counts the bytes written; reset sets the count to
 * zero without touching the stream, and release flushes the stream.
 */
package EvneVel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Where a fetched file goes, counting the bytes written since the last reset.
 */
public class TransferContext
{
    private final OutputStream target;
    private long bytesWritten;
    private boolean active;

    public TransferContext(OutputStream target)
    {
        this.target = target;
    }

    public void write(byte[] data, int offset, int length) throws QueryException
    {
        try
        {
            target.write(data, offset, length);
            // Counted only after the write returns, so a failed write adds nothing to the count.
            bytesWritten += length;
        }
        catch(IOException ex)
        {
            throw new QueryException("rsb:transfer", "Writing the data failed: " + StringUtil.describe(ex));
        }
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public long getBytesWritten()
    {
        return bytesWritten;
    }

    public void reset()
    {
        bytesWritten = 0;
    }

    public void release()
    {
        try
        {
            target.flush();
        }
        catch(IOException ex)
        {
            // Wrapped unchecked because release declares no exception.
            throw new UncheckedIOException(ex);
        }
    }
}
