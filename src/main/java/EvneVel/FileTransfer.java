package EvneVel;

import java.io.InputStream;

/**
 * A transfer with the storage of a procedure's URI: the folder paths are relative to, where a
 * download goes (setOutput, then connect), and an upload of data to a file, ended by disconnect.
 */
public interface FileTransfer
{
    String getBasePath() throws QueryException;

    String getFileSystem();

    /**
     * Set before connect, which starts the download to it.
     */
    void setOutput(DataStream output);

    FileConnection connect() throws QueryException;

    void upload(RemoteFile file, InputStream data) throws QueryException;

    /**
     * Ends the upload; call it after upload.
     */
    void disconnect();
}
