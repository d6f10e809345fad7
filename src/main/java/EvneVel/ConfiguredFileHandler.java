package EvneVel;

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
    public void createDirectory(RemoteFile file) throws QueryException
    {
        handler.createDirectory(file);
    }

    @Override
    public void close()
    {
        handler.close();
    }
}
