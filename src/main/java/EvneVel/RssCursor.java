package EvneVel;

/**
 * Reads the items of an operation one at a time.
 */
public interface RssCursor
{
    boolean next() throws QueryException;

    RssValue getItem();

    void close();
}
