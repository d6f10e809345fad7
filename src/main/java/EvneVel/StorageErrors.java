package EvneVel;

/**
 * The errors the ExternalStorage adapters throw.
 */
public class StorageErrors
{
    public static QueryException notSupported()
    {
        // The category's name is the error code.
        return new QueryException(ErrorCategory.DATA_SOURCE.name(), "The operation is not supported by this storage.");
    }

    /**
     * The not-found error (524290) of the node at the path, caused by the store's error.
     */
    public static ConnectorException notFound(String path, Exception cause)
    {
        // 524290 is the same code resourceNotFound uses, so both read as not found.
        ConnectorException ex = new ConnectorException(524290, "The file or folder " + path + " does not exist.", null);
        // The cause keeps the store's own error reachable.
        ex.initCause(cause);
        return ex;
    }

    /**
     * The not-found error (524290) of a resource of the store, such as a bucket.
     */
    public static QueryException resourceNotFound(String kind, String name, Exception cause)
    {
        ConnectorException ex = new ConnectorException(524290, "The " + kind + " " + name + " does not exist.", null);
        ex.initCause(cause);
        return ex;
    }

    public static QueryException error(String message)
    {
        return new QueryException(ErrorCategory.DATA_SOURCE.name(), message);
    }
}
