package EvneVel;

/**
 * The schema a parsed document describes, known by its name.
 */
public class SchemaInfo
{
    private final String name;

    public SchemaInfo(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
