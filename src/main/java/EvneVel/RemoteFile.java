package EvneVel;

/**
 * A file or folder of a storage, as its handler reads, lists, writes and deletes it.
 */
public class RemoteFile extends FileEntry
{
    public RemoteFile(String path)
    {
        // An empty root, with the path taken as a file.
        this("", path, true);
    }

    public RemoteFile(String root, String path, boolean isFile)
    {
        // The name comes from the path through PathUtil.getName.
        this(root, path, PathUtil.getName(path), isFile);
    }

    public RemoteFile(String host, String path, String name, boolean isFile)
    {
        // -1 is passed for both the created and modified times when none are given.
        this(host, path, name, isFile, -1L, -1L);
    }

    public RemoteFile(String host, String path, String name, boolean isFile, long created, long modified)
    {
        super(host, path, name, isFile, created, modified);
    }
}
