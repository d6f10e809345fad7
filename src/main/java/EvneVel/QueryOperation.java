package EvneVel;

/**
 * An operation run on a QueryContext: its inputs in, its rows out.
 */
public interface QueryOperation
{
    /**
     * Reads inputs from the context and gives its rows through pushRow.
     */
    void execute(QueryContext query) throws QueryException;
}
