/*
 * Holds column metadata keyed by the lowercased column name, so lookups ignore case and keep the
 * order in which columns were added.
 */
package EvneVel;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The columns of a table, by name without regard to case.
 */
public class TableMetadata
{
    private final LinkedHashMap<String, ColumnMetadata> columns = new LinkedHashMap<String, ColumnMetadata>();

    public void add(ColumnMetadata column)
    {
        // A column whose name differs from an earlier one only in case replaces it, but keeps the
        // earlier column's place in the order.
        columns.put(column.getName().toLowerCase(Locale.ROOT), column);
    }

    public ColumnMetadata getColumn(String name)
    {
        return columns.get(name.toLowerCase(Locale.ROOT));
    }

    public boolean hasColumn(String name)
    {
        return columns.containsKey(name.toLowerCase(Locale.ROOT));
    }
}
