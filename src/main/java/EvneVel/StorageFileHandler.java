package EvneVel;

import java.io.InputStream;

/**
 * An ExternalStorage as a FileHandler. A file's path is the URI without its scheme (bucket/key,
 * host/path); the store's node path is that path without the root (the bucket, for S3) and with
 * the base in front (the scheme, for HTTP). A fetch reaches the TransferContext through the
 * store's TransferSink.
 */
public class StorageFileHandler implements FileHandler
{
    private final ExternalStorage storage;
    private final TransferSink sink;
    private final TransferContext context;
    private final String root;
    private final String base;

    public StorageFileHandler(ExternalStorage storage, TransferSink sink, TransferContext context, String root, String base)
    {
        this.storage = storage;
        this.sink = sink;
        this.context = context;
        this.root = root;
        this.base = base;
    }

    @Override
    public FileStatus getFileStatus(RemoteFile file) throws QueryException
    {
        return storage.getStatus(toNode(file));
    }

    @Override
    public void createDirectory(RemoteFile file) throws QueryException
    {
        // The context is active only for the fetch and the sink check. finally turns it off even
        // when either fails.
        context.setActive(true);
        try
        {
            storage.fetch(toNode(file));
            sink.check();
        }
        finally
        {
            context.setActive(false);
        }
    }

    /**
     * The nodes the store lists under the folder, already filtered by its IncludeFiles and
     * ExcludeFiles rules, as files of this handler.
     */
    @Override
    public FilterList listDirectory(RemoteFile directory) throws QueryException
    {
        FilterList files = new FilterList(null, null, false);
        for(Object item : storage.listChildren(toNode(directory)))
        {
            StorageNode node = (StorageNode) item;
            String path = node.getPath().substring(Math.min(base.length(), node.getPath().length()));
            // The root goes back in front: root "bucket" and "dir/a" give "bucket/dir/a".
            files.add(new RemoteFile(directory.getRoot(), root.isEmpty() ? path : root + "/" + path, node.getName(), node.isFilterable()));
        }
        return files;
    }

    @Override
    public boolean deleteFile(RemoteFile file)
    {
        // Any QueryException turns into false, so the caller sees only that the delete failed.
        try
        {
            return storage.delete(toNode(file));
        }
        catch(QueryException ex)
        {
            return false;
        }
    }

    @Override
    public void writeFile(RemoteFile file, InputStream data) throws QueryException
    {
        storage.writeStream(toNode(file), data);
    }

    @Override
    public void flush()
    {
        storage.flush();
    }

    @Override
    public void close()
    {
        storage.close();
    }

    private StorageNode toNode(RemoteFile file) throws QueryException
    {
        String path = file.getPath();
        if(!root.isEmpty())
        {
            path = PathUtil.normalize(path);
            // The path must be the root or lie under it. For root "bucket", "bucket2/x" is
            // refused.
            if(!path.equals(root) && !path.startsWith(root + "/"))
                throw new QueryException("rsb:storage", "The path " + file.getPath() + " is not in " + root + ".");
            // "bucket/dir/a" gives "dir/a". The root alone gives "", with Math.min keeping the
            // index in range.
            path = path.substring(Math.min(root.length() + 1, path.length()));
        }
        return new StorageNode("", base + path, file.getName(), file.isFilterable());
    }
}
