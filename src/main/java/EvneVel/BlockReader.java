package EvneVel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hands the blocks a producer puts to a reader, in order; the producer waits while a few blocks
 * are unread.
 */
public class BlockReader
{
    private static final int CAPACITY = 4;
    private static final DataBlock END = new DataBlock (new byte[0], null, null);

    private final BlockingQueue <DataBlock> queue = new LinkedBlockingQueue <DataBlock> (CAPACITY);
    private volatile boolean ended;
    DataBlock last;

    void put (DataBlock block)
        throws InterruptedException
    {
        queue.put (block);
    }

    /**
     * Marks the end of the blocks.
     */
    void end ()
        throws InterruptedException
    {
        queue.put (END);
    }

    /**
     * The next block, waiting up to the timeout (-1: without limit); null at the end, after
     * close, or when the wait times out.
     */
    public DataBlock read (int timeoutMillis)
        throws InterruptedException
    {
        if (ended)
            return null;
        DataBlock block = timeoutMillis < 0 ? queue.take () : queue.poll (timeoutMillis, TimeUnit.MILLISECONDS);
        if (block == END)
        {
            ended = true;
            return null;
        }
        if (block != null)
            last = block;
        return block;
    }

    public void close ()
    {
        ended = true;
        queue.clear ();
    }
}
