package EvneVel;

/**
 * An entry of a storage listing as a path check deletes it: whether it is a folder, the folder it
 * is in, its name, and its id (its path in the storage).
 */
public interface StoredItem
{
    boolean isDirectory();

    /**
     * Only the folder holding the item; getId gives its whole path in the storage.
     */
    String getLocation();

    String getName();

    String getId();
}
