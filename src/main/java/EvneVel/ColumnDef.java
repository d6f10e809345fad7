package EvneVel;

/**
 * A column of a generated schema: its name, JDBC type, flags and sizes, and the other properties
 * of the row it came from, looked up without regard to case.
 */
public class ColumnDef
{
    private final PropertyBag row;
    private final boolean readOnly;
    private final boolean key;

    /**
     * readOnly and key are fixed here rather than read from the row. ColumnGenerator decides them.
     */
    public ColumnDef(PropertyBag row, boolean readOnly, boolean key)
    {
        this.row = row;
        this.readOnly = readOnly;
        this.key = key;
    }

    public String getName()
    {
        return row.get("ColumnName");
    }

    public int getDataType()
    {
        // The JDBC type is derived from the row's DataType text.
        return DataTypes.getType(row.get("DataType"));
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public boolean isKey()
    {
        return key;
    }

    public String getProperty(String name)
    {
        return row.get(name);
    }

    public String getReferences()
    {
        return row.get("References");
    }

    /**
     * The size the row gives, 0 when it gives none; so too precision and scale.
     */
    public int getColumnSize()
    {
        // A size of 0 cannot be told apart from a missing size.
        return StringUtil.toInt(row.get("ColumnSize"), 0);
    }

    public int getPrecision()
    {
        return StringUtil.toInt(row.get("Precision"), 0);
    }

    public int getScale()
    {
        return StringUtil.toInt(row.get("Scale"), 0);
    }
}
