package EvneVel;

/**
 * A CodedException raised by a storage listing, such as 524290 for a folder that is not found.
 */
public class StorageException extends CodedException
{
    /**
     * StorageBrowser.list copies the code and message from the CodedException it caught.
     */
    public StorageException(int code, String message)
    {
        super(code, message);
    }
}
