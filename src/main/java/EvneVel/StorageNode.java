package EvneVel;

/**
 * A RemoteFile as an ExternalStorage names it: its path is the store's own (an object key, a URL).
 */
public class StorageNode extends RemoteFile
{
    /**
     * storageId is "" for a store's own paths, as StorageSettings.getStorageId gives.
     */
    public StorageNode(String storageId, String path, String name, boolean isFile)
    {
        super(storageId, path, name, isFile);
    }

    /**
     * A node of a listing that gives its size; no listing shows the size, so it is not kept.
     */
    public StorageNode(String storageId, String path, String name, boolean isFile, long size)
    {
        this(storageId, path, name, isFile);
    }
}
