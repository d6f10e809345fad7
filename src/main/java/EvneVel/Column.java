package EvneVel;

/**
 * A column of a table source, by name; a table's own column also names its table and the type
 * the table declares for it.
 */
public class Column
{
    private final String name;
    private final String table;
    private final String type;

    /**
     * A column that names no table; its table and type are null.
     */
    public Column(String name)
    {
        this(name, null, null);
    }

    public Column(String name, String table, String type)
    {
        this.name = name;
        this.table = table;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public String getTable()
    {
        return table;
    }

    public String getType()
    {
        return type;
    }
}
