package EvneVel;

/**
 * An operation run on a QueryContext: its inputs in, its rows out; getMessage is what it has to
 * tell once run, if anything.
 */
public interface QueryOperation
{
    void execute(QueryContext query) throws QueryException;

    String getMessage();
}
