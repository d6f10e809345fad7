package EvneVel;

/**
 * A query asked for in a context.
 */
public interface QueryRequest
{
    /**
     * The query to run in the context that asks for it.
     */
    Query getQuery();
}
