package EvneVel;

/**
 * A flag a running operation polls to know that it should stop.
 */
public class Cancellation
{
    private volatile boolean cancelled;

    public void cancel()
    {
        cancelled = true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }
}
