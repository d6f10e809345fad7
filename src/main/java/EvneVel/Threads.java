/*
 * Wraps wait and notifyAll so that each runs while it holds the lock's monitor, as Object
 * requires.
 */
package EvneVel;

/**
 * Waiting on and waking a lock.
 */
public class Threads
{
    public static void signal(Object lock)
    {
        synchronized(lock)
        {
            lock.notifyAll();
        }
    }

    public static void await(Object lock, long millis) throws QueryException
    {
        synchronized(lock)
        {
            try
            {
                // Returns when notified, when millis run out, or spuriously, and a millis of zero
                // waits until woken.
                lock.wait(millis);
            }
            catch(InterruptedException ex)
            {
                // Sets the interrupt flag again so that callers can still see the interruption
                // after it becomes a QueryException.
                Thread.currentThread().interrupt();
                throw new QueryException("rsb:iterator", "Interrupted.");
            }
        }
    }

    public static Thread current()
    {
        return Thread.currentThread();
    }
}
