package EvneVel;

/**
 * The columns a select list asks for, by their names in the source; or one column a destination
 * table is given, with its JDBC type and the longest value it holds.
 */
public class ColumnSpec
{
    public final String[] names;
    /**
     * VARCHAR unless the single-column constructor gives a type; size stays 0 for a name list.
     */
    public int sqlType = java.sql.Types.VARCHAR;
    public int size;

    public ColumnSpec(String[] names)
    {
        this.names = names;
    }

    public ColumnSpec(String name, int sqlType, int size)
    {
        this(new String[] {name});
        this.sqlType = sqlType;
        this.size = size;
    }
}
