package EvneVel;

/**
 * The kind of storage a ConnectionType setting names: local files, a listable remote store (S3,
 * Azure, FTP, ...), or the web (HTTP, HTTPS).
 */
public enum ConnectionType
{
    /**
     * Only HTTP and HTTPS parse to WEB; every other name except Local parses to REMOTE.
     */
    LOCAL,
    REMOTE,
    WEB
}
