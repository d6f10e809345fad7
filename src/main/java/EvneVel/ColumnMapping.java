package EvneVel;

/**
 * How a projection maps a source's columns: the source's columns, and the columns it shows (null
 * shows them all).
 */
public class ColumnMapping
{
    public final ColumnSpec spec;
    public Column[] originalColumns;
    /**
     * This is null until set, and null shows every original column.
     */
    public Column[] mappedColumns;

    public ColumnMapping(ColumnSpec spec, Column[] originalColumns)
    {
        this.spec = spec;
        this.originalColumns = originalColumns;
    }

    /**
     * A mapping without a spec.
     */
    public ColumnMapping(Column[] originalColumns)
    {
        this(null, originalColumns);
    }
}
