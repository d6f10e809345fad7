package EvneVel;

/**
 * Receives each item an engine pushes.
 */
public interface RssCallback
{
    /**
     * Called once per pushed item, with the engine that pushed it.
     */
    void write(RssEngine engine, RssItem item) throws QueryException;
}
