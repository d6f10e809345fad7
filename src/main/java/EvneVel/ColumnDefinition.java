package EvneVel;

/**
 * A column as a destination table is created with: its name, and its type as the destination
 * writes it.
 */
public class ColumnDefinition
{
    private final String name;
    private final String typeName;

    public ColumnDefinition(String name, String typeName)
    {
        // typeName is kept as given and is not checked against any type list.
        this.name = name;
        this.typeName = typeName;
    }

    public String getName()
    {
        return name;
    }

    public String getTypeName()
    {
        return typeName;
    }
}
