package EvneVel;

/**
 * Callback that takes one object and may throw any exception.
 */
public interface Handler
{

    public abstract void handle(Object obj)
        throws Exception;
}
