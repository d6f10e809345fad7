package EvneVel;

/**
 * A FileItem as a listing reads it: whether it is a file, and its times.
 */
public class FileEntry extends FileItem
{
    /**
     * The folder at the path of the storage's root.
     */
    public FileEntry(String root, String path)
    {
        // A folder (file false) with both times unknown, -1.
        this(root, path, PathUtil.getName(path), false, -1L, -1L);
    }

    protected FileEntry(String root, String path, String name, boolean file, long created, long modified)
    {
        super(root, path, name, file, created, modified);
    }

    public boolean isFile()
    {
        // The inverse of FileItem.isDirectory: anything that is not a folder is a file.
        return !isDirectory();
    }

    public long getLastModified()
    {
        return getModifiedTime();
    }

    public long getCreatedAt()
    {
        return getCreatedTime();
    }
}
