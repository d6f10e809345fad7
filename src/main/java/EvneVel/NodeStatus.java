package EvneVel;

/**
 * FileStatus under the name an ExternalStorage gives it: the kind of a node, with the error of the
 * lookup when it found nothing.
 */
public class NodeStatus extends FileStatus
{
    public NodeStatus(Kind kind, QueryException error)
    {
        // Null or a CodedException passes through; any other error becomes a StorageException
        // carrying its message.
        super(kind, error == null || error instanceof CodedException ? (CodedException) error : new StorageException(524290, error.getMessage()));
    }
}
