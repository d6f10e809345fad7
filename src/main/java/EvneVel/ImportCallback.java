package EvneVel;

/**
 * Told when a metadata import has parsed its document.
 */
public interface ImportCallback
{
    /**
     * Receives the columns the handler found.
     */
    void onComplete(ImportResult result) throws QueryException;
}
