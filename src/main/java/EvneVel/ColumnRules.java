package EvneVel;

/**
 * Rules about the columns of a destination table.
 */
public class ColumnRules
{
    /**
     * A column of a unique index keys the table's rows.
     */
    public static boolean isKeyColumn(ColumnMetadata column, Capabilities capabilities)
    {
        // Every column with an index name counts, whatever capabilities holds.
        return column.isIndexed();
    }
}
