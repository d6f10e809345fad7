package EvneVel;

/**
 * A link to the storage of a procedure's URI: the folder paths are relative to and its root, the
 * download of a file to the output it was opened with (ended by close), the opening of a
 * transfer for uploads, and the connection's log.
 */
public interface FileConnection
{
    /**
     * RemoteFile paths are taken relative to this folder.
     */
    String getBasePath() throws QueryException;

    String getRoot();

    /**
     * Returns nothing; the file goes to the output the connection was opened with.
     */
    void download(RemoteFile file) throws QueryException;

    void close();

    FileTransfer openTransfer() throws QueryException;

    Logger getLogger();
}
