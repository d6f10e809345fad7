package EvneVel;

/**
 * A data source over files, tested the way PathCheckTask checks a path: the connection's URI is
 * checked as its TestConnectionBehavior asks, on the storage it is on. The hooks are also given
 * the connection's settings (ConnectionSettings) for subclasses to override.
 */
public abstract class FileDataSource extends PathCheckTask
{
    protected ConnectionSettings connection;

    public void execute(ExecutionContext context) throws QueryException
    {
        // Kept in the field, so the ConnectionSettings hooks see the same settings.
        connection = (ConnectionSettings) context.getObject("connection");
        // The connection's TestConnectionBehavior decides how the URI is checked.
        execute(new StorageContext(context, connection), connection.getProperty("TestConnectionBehavior"));
    }

    @Override
    protected boolean isDirectoryFlagged(StorageContext storageContext) throws QueryException
    {
        // The cast holds only when the StorageContext passed in is a ConnectionSettings.
        return isDirectoryFlagged((ConnectionSettings) storageContext);
    }

    protected boolean isDirectoryFlagged(ConnectionSettings channel) throws QueryException
    {
        return false;
    }

    @Override
    protected boolean isSubdirectoryIncluded(StorageContext storageContext) throws QueryException
    {
        return isSubdirectoryIncluded((ConnectionSettings) storageContext);
    }

    protected boolean isSubdirectoryIncluded(ConnectionSettings channel) throws QueryException
    {
        // Subfolders are included exactly when the folder is flagged, and by default nothing is
        // flagged.
        return isDirectoryFlagged(channel);
    }

    @Override
    protected void registerPath(StorageContext storageContext, String path) throws QueryException
    {
        registerPath((ConnectionSettings) storageContext, path);
    }

    protected void registerPath(ConnectionSettings channel, String path) throws QueryException
    {
        super.registerPath(context, path);
    }
}
