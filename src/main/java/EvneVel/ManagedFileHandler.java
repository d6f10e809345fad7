/*
 * Wraps another FileHandler and tracks whether it has been closed. After close, the operations
 * that can throw are refused with a storage QueryException, while delete, flush and close quietly
 * do nothing.
 */
package EvneVel;

import java.io.InputStream;

/**
 * A handler that is closed once, however often close is called, and refuses work once closed.
 */
public class ManagedFileHandler implements FileHandler
{
    private final FileHandler handler;
    /**
     * Set by close and never cleared, so a closed wrapper stays closed.
     */
    private boolean closed;

    public ManagedFileHandler(FileHandler handler)
    {
        this.handler = handler;
    }

    private void checkOpen() throws QueryException
    {
        if(closed)
            throw new QueryException("rsb:storage", "The file handler is closed.");
    }

    @Override
    public FileStatus getFileStatus(RemoteFile file) throws QueryException
    {
        checkOpen();
        return handler.getFileStatus(file);
    }

    @Override
    public void createDirectory(RemoteFile file) throws QueryException
    {
        checkOpen();
        handler.createDirectory(file);
    }

    @Override
    public FilterList listDirectory(RemoteFile directory) throws QueryException
    {
        checkOpen();
        return handler.listDirectory(directory);
    }

    @Override
    public boolean deleteFile(RemoteFile file)
    {
        // After close this returns false without reaching the wrapped handler.
        return !closed && handler.deleteFile(file);
    }

    @Override
    public void writeFile(RemoteFile file, InputStream data) throws QueryException
    {
        checkOpen();
        handler.writeFile(file, data);
    }

    @Override
    public void flush()
    {
        if(!closed)
            handler.flush();
    }

    @Override
    public void close()
    {
        // The wrapped handler is closed only on the first call; later calls leave it alone.
        if(!closed)
            handler.close();
        closed = true;
    }
}
