package EvneVel;

/**
 * A named parameter value of a statement run on a destination.
 */
public class Parameter
{
    private final String name;
    /**
     * Any object, null included; nothing here checks its type.
     */
    private final Object value;

    public Parameter(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }
}
