package EvneVel;

/**
 * An argument of a procedure call: its name when given, and its value.
 */
public class NamedArgument implements SqlElement
{
    /**
     * Null when the argument is given by position rather than by name.
     */
    private final String name;
    private final SqlExpression value;

    public NamedArgument(String name, SqlExpression value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public SqlExpression getValue()
    {
        return value;
    }
}
