package EvneVel;

/**
 * A column of a table source, by name.
 */
public class Column
{
    private final String name;

    public Column(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
