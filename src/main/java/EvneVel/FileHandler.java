package EvneVel;

import java.io.InputStream;

/**
 * Reads and writes files of a storage: what a path is, the files of a folder (filtered by the
 * IncludeFiles and ExcludeFiles rules), the fetch of a file into the handler's TransferContext
 * (createDirectory), and the writing and deleting of files.
 */
public interface FileHandler
{
    FileStatus getFileStatus(RemoteFile file) throws QueryException;

    /**
     * Fetches the file into the handler's TransferContext.
     */
    void createDirectory(RemoteFile file) throws QueryException;

    /**
     * Only files meet the IncludeFiles and ExcludeFiles rules; folders are listed as they are.
     */
    FilterList listDirectory(RemoteFile directory) throws QueryException;

    /**
     * Failure is reported by the false result, not by an exception.
     */
    boolean deleteFile(RemoteFile file);

    void writeFile(RemoteFile file, InputStream data) throws QueryException;

    void flush();

    void close();
}
