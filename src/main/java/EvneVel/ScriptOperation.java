package EvneVel;

/**
 * A Java operation that scripts call by name.
 */
public interface ScriptOperation
{
    void execute(OperationContext context) throws QueryException;

    default String getLabel()
    {
        return "";
    }
}
