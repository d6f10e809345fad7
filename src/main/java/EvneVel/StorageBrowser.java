package EvneVel;

/**
 * Looks up and lists paths of a storage through its handler.
 */
public class StorageBrowser
{
    private final FileHandler handler;

    public StorageBrowser(FileHandler handler)
    {
        this.handler = handler;
    }

    /**
     * The files and folders of the item's folder; an item whose name has a wildcard lists the
     * entries of its folder that match it.
     */
    public FilterList list(FileItem item) throws QueryException
    {
        // A * or ? anywhere in the name makes it a mask.
        boolean mask = item.getName().indexOf('*') >= 0 || item.getName().indexOf('?') >= 0;
        try
        {
            // A mask lists the item's folder (its location). Otherwise the item's own path is
            // listed as the folder.
            FilterList entries = handler.listDirectory(new RemoteFile(item.getRoot(), mask ? item.getLocation() : item.getPath(), false));
            if(!mask)
                return entries;
            // A list with no rules keeps the matching entries in listing order.
            FilterList matching = new FilterList(null, null, false);
            for(Object entry : entries)
                if(Wildcards.matches(((FileItem) entry).getName(), item.getName()))
                    matching.add(entry);
            return matching;
        }
        catch(CodedException ex)
        {
            // The code and message are kept as a StorageException, with the handler's error as its
            // cause.
            StorageException error = new StorageException(ex.getCode(), ex.getMessage());
            error.initCause(ex);
            throw error;
        }
    }

    public PathInfo getInfo(FileItem item) throws QueryException
    {
        return handler.getFileStatus(new RemoteFile(item.getRoot(), item.getPath(), item.getName(), item.isFilterable()));
    }

    public void close()
    {
        handler.close();
    }
}
