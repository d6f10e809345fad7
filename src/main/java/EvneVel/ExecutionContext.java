package EvneVel;

/**
 * Where a query is checked and run: the functions its source knows and its options. Where an
 * operation runs, it also holds the operation's inputs (getString, getObject, getInputs), takes
 * its outputs (setString, then flush emits them as a row) and makes property bags; a context that
 * runs no operation has no inputs and takes no output.
 */
public interface ExecutionContext
{
    FunctionResolver getFunctionResolver(QuerySpec query);

    Object getOption(ContextOption option);

    /**
     * A context that runs no operation has no inputs, so every name reads as null instead of
     * failing.
     */
    default String getString(String name) throws QueryException
    {
        return null;
    }

    default Object getObject(String name)
    {
        return null;
    }

    /**
     * Outputs are taken only where an operation runs; here setting one fails with rsb:context.
     */
    default void setString(String name, String value) throws QueryException
    {
        throw new QueryException("rsb:context", "No operation runs here to take the output " + name + ".");
    }

    default void flush() throws QueryException
    {
        throw new QueryException("rsb:context", "No operation runs here to emit a row.");
    }

    default PropertyBag createProperties()
    {
        // Each call gives a new, empty bag.
        return new PropertyBag();
    }

    default PropertyBag getInputs()
    {
        return new PropertyBag();
    }
}
