/*
 * Wraps another FileHandler and holds the connection's options beside it. Each call goes straight
 * to the wrapped handler with the same arguments, and its results and exceptions come back
 * unchanged.
 */
package EvneVel;

import java.io.InputStream;

/**
 * A handler with the connection's settings applied.
 */
public class ConfiguredFileHandler implements FileHandler
{
    private final FileHandler handler;
    private final ConnectionOptions options;

    public ConfiguredFileHandler(FileHandler handler, ConnectionOptions options)
    {
        this.handler = handler;
        this.options = options;
    }

    @Override
    public FileStatus getFileStatus(RemoteFile file) throws QueryException
    {
        return handler.getFileStatus(file);
    }

    @Override
    public void createDirectory(RemoteFile file) throws QueryException
    {
        handler.createDirectory(file);
    }

    @Override
    public FilterList listDirectory(RemoteFile directory) throws QueryException
    {
        return handler.listDirectory(directory);
    }

    /**
     * This signature declares no QueryException, so the caller learns of a failed delete only
     * through the returned boolean.
     */
    @Override
    public boolean deleteFile(RemoteFile file)
    {
        return handler.deleteFile(file);
    }

    @Override
    public void writeFile(RemoteFile file, InputStream data) throws QueryException
    {
        handler.writeFile(file, data);
    }

    @Override
    public void flush()
    {
        handler.flush();
    }

    /**
     * Closing the wrapper closes the wrapped handler too, so any other holder of that handler
     * loses it at the same moment.
     */
    @Override
    public void close()
    {
        handler.close();
    }
}
