package EvneVel;

/**
 * Keeps a worker thread's name while the worker renames it, and gives it back at the end.
 */
public class ThreadScope implements AutoCloseable
{
    /**
     * The name is taken when the scope opens, so open and close must run on the worker thread.
     */
    private final String name = Thread.currentThread().getName();

    public static ThreadScope open()
    {
        return new ThreadScope();
    }

    @Override
    public void close()
    {
        Thread.currentThread().setName(name);
    }
}
