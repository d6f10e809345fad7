/*
 * Base of the functions the driver evaluates itself. Subclasses pass a name and bounds on the
 * argument count to the constructor, and call checkArguments before computing a value from
 * arguments that are already evaluated.
 */
package EvneVel;

/**
 * A SQL function the driver computes: its name, its JDBC result type, and how many arguments it
 * takes.
 */
public abstract class FunctionBase
{
    private final String name;
    private final int minArgs;
    private final int maxArgs;

    protected FunctionBase(String name, int sqlType, int minArgs, int maxArgs)
    {
        this.name = name;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName()
    {
        return name;
    }

    protected void checkArguments(Object[] args) throws QueryException
    {
        // The bounds are inclusive: with 1 and 3, two arguments pass and four fail with "takes 1
        // to 3 arguments, not 4."
        if(args.length < minArgs || args.length > maxArgs)
            throw new QueryException("SQL", name + " takes " + (minArgs == maxArgs ? String.valueOf(minArgs) : minArgs + " to " + maxArgs)
                + " arguments, not " + args.length + ".");
    }

    protected boolean isNull(Object value)
    {
        return value == null;
    }

    public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;
}
