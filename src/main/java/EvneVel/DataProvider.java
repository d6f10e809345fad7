package EvneVel;

/**
 * Gives rows for a command's properties, run in a call; each row goes to the handler when there
 * is one.
 */
public interface DataProvider
{
    /**
     * The handler may be null, in which case rows reach no handler.
     */
    void execute(ExecutionContext context, PropertyBag properties, ResultHandler handler) throws QueryException;
}
