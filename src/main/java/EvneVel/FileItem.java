package EvneVel;

/**
 * A file or folder of a storage: the storage's root (a host, or empty for local files), its path
 * there, its name, and its creation and modification times in milliseconds, -1 when unknown.
 * Only files are filtered by the IncludeFiles and ExcludeFiles rules.
 */
public class FileItem implements StoredItem
{
    private final String root;
    private final String path;
    private final String name;
    private final boolean file;
    private final long created;
    private final long modified;

    /**
     * The item of that name in the folder, not yet looked up.
     */
    public FileItem(StorageFolder folder, String name)
    {
        // Taken as a file with unknown times until looked up; its path is the name joined to the
        // folder's path.
        this(folder.getRoot(), PathUtil.combine(folder.getPath(), name), name, true, -1L, -1L);
    }

    protected FileItem(String root, String path, String name, boolean file, long created, long modified)
    {
        this.root = root;
        this.path = path;
        this.name = name;
        this.file = file;
        this.created = created;
        this.modified = modified;
    }

    public String getRoot()
    {
        return root;
    }

    public String getPath()
    {
        return path;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public boolean isFilterable()
    {
        // Folders are never filtered, only files.
        return file;
    }

    public long getCreatedTime()
    {
        return created;
    }

    public long getModifiedTime()
    {
        return modified;
    }

    @Override
    public boolean isDirectory()
    {
        return !file;
    }

    @Override
    public String getLocation()
    {
        // The parent of the path, not the folder object the item came from.
        return PathUtil.getParent(path);
    }

    @Override
    public String getId()
    {
        // The path alone is the id, so items of one path on different roots share an id.
        return path;
    }
}
