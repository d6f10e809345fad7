package EvneVel;

/**
 * An operation that produces rows in a ProcessingContext.
 */
public interface RowProcessor
{
    String getName();

    /**
     * getName names the operation; process writes its rows into the context.
     */
    void process(ProcessingContext context) throws QueryException;
}
