package EvneVel;

/**
 * Reads files of a storage. createDirectory fetches the file into the handler's TransferContext.
 */
public interface FileHandler
{
    void createDirectory(RemoteFile file) throws QueryException;

    void close();
}
