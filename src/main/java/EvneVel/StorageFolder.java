package EvneVel;

/**
 * A folder of a storage: the storage's root (a host, or empty for local files) and the folder's
 * path there.
 */
public class StorageFolder
{
    /**
     * Empty for local files.
     */
    private final String root;
    /**
     * The folder's path within the root.
     */
    private final String path;

    public StorageFolder(String root, String path)
    {
        this.root = root;
        this.path = path;
    }

    public String getRoot()
    {
        return root;
    }

    public String getPath()
    {
        return path;
    }
}
