package EvneVel;

/**
 * A handler that is closed once, however often close is called.
 */
public class ManagedFileHandler implements FileHandler
{
    private final FileHandler handler;
    private boolean closed;

    public ManagedFileHandler(FileHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void createDirectory(RemoteFile file) throws QueryException
    {
        if(closed)
            throw new QueryException("rsb:storage", "The file handler is closed.");
        handler.createDirectory(file);
    }

    @Override
    public void close()
    {
        if(!closed)
            handler.close();
        closed = true;
    }
}
