package EvneVel;

/**
 * Takes the rows a DataProvider gives.
 */
public interface ResultHandler
{
    /**
     * Receives one row per call.
     */
    void onRow(PropertyBag row) throws QueryException;
}
