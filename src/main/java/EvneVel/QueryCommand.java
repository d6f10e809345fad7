package EvneVel;

/**
 * A command that reads rows: a SELECT.
 */
public abstract class QueryCommand extends SqlCommand
{
    /**
     * Adds nothing to SqlCommand; the context passes straight through.
     */
    protected QueryCommand(SqlContext context)
    {
        super(context);
    }
}
