package EvneVel;

import java.io.InputStream;

/**
 * A remote store as HttpStorage and S3Storage serve it, node by node: what a node is, the fetch of
 * a node to the store's ProgressListener, the children of a node, and the writing and deleting of
 * nodes. StorageFileHandler makes one a FileHandler.
 */
public interface ExternalStorage
{
    NodeStatus getStatus(StorageNode node) throws QueryException;

    /**
     * Returns nothing: the fetched data goes to the store's ProgressListener.
     */
    void fetch(StorageNode node) throws QueryException;

    NodeCollection listChildren(StorageNode node) throws QueryException;

    /**
     * Failure is reported by the false result, not by an exception.
     */
    boolean delete(StorageNode node);

    void writeStream(StorageNode node, InputStream data) throws QueryException;

    void flush();

    void close();
}
