package EvneVel;

import java.util.ArrayList;

/**
 * Turns the column rows of a metadata import (ColumnName, DataType, readonly, key, xPath, ...)
 * into the column definitions of a schema.
 */
public class ColumnGenerator
{
    private final ExecContext logger;
    private final String[] keys;

    /**
     * keys names the key columns; null takes each row's key flag.
     */
    public ColumnGenerator(ExecContext logger, String[] keys)
    {
        this.logger = logger;
        this.keys = keys;
    }

    /**
     * One definition a row that names a column, in the rows' order; readOnly makes every column
     * read-only.
     */
    public ColumnDef[] generate(String table, ArrayList<PropertyBag> rows, boolean readOnly)
    {
        ArrayList<ColumnDef> columns = new ArrayList<ColumnDef>();
        for(PropertyBag row : rows)
        {
            String name = row.get("ColumnName");
            // Rows without a ColumnName are skipped without being logged.
            if(StringUtil.isEmpty(name))
                continue;
            // With keys given, the row's key flag is ignored and names match without case. For
            // example, keys {"Id"} marks column "ID".
            boolean key = keys == null ? StringUtil.isTrue(row.get("key")) : java.util.Arrays.stream(keys).anyMatch(name::equalsIgnoreCase);
            // A column is read-only if either the caller or the row says so.
            columns.add(new ColumnDef(row, readOnly || StringUtil.isTrue(row.get("readonly")), key));
            // "string" shows only in the log when DataType is empty; the row is not changed.
            logger.logOperation("metadata", "Column " + name + " of " + table + ": " + StringUtil.defaultIfEmpty(row.get("DataType"), "string") + ".");
        }
        return columns.toArray(new ColumnDef[0]);
    }
}
