package EvneVel;

/**
 * A storage handler a path check holds, released when the check is done with it.
 */
public class ResourceHandle
{
    private final FileHandler handler;

    public ResourceHandle(FileHandler handler)
    {
        this.handler = handler;
    }

    public void release()
    {
        // Closes the handler this handle was given.
        handler.close();
    }
}
