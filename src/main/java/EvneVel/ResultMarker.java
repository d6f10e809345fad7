package EvneVel;

import java.util.List;

/**
 * A cursor over the blocks of a result: next moves to the next block, getCurrent returns it.
 */
public interface ResultMarker
{
    void close ()
        throws Exception;

    DataBlock getCurrent ()
        throws QueryException;

    boolean next ()
        throws Exception;

    String getToken ()
        throws Exception;

    List <AttributeNode> getUnsupported ()
        throws Exception;

    List <AttributeNode> getRecords ()
        throws Exception;

    TokenMetadata getMetadata ()
        throws Exception;

    /**
     * Declares no exception: an error is returned, not thrown.
     */
    Exception getError ();
}
