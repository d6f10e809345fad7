package EvneVel;

/**
 * An open link to the storage of a listing, through its handler.
 */
public class FileSession
{
    private final FileHandler handler;

    public FileSession(FileHandler handler)
    {
        this.handler = handler;
    }

    public FilterList list(RemoteFile directory) throws QueryException
    {
        return handler.listDirectory(directory);
    }

    /**
     * Closing the session closes the handler it owns.
     */
    public void close()
    {
        handler.close();
    }
}
