package EvneVel;

/**
 * A file of a storage, by its path.
 */
public class RemoteFile
{
    private final String path;

    public RemoteFile(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }
}
