/*
 * Describes the columns of rows that are already held in memory, so every answer comes from the
 * column names, the row list or the optional Column sources. A column counts as a table's column
 * only when its Column entry has a non-null table; then its type, nullability and table name come
 * from that Column. Any other column is described from its values, scanning the rows in order and
 * using the first non-null value. All public methods take 1-based column numbers and index the
 * arrays with column - 1.
 */
package EvneVel;

import java.sql.*;
import java.sql.Statement;
import java.util.List;

/**
 * The columns of an XmlResultSet; a table's column has the type the table declares for it, another
 * column the type of its values, VARCHAR when they are text.
 */
public class XmlResultSetMetaData implements ResultSetMetaData
{
    /**
     * Names returned for both the name and the label; its length sets the column count.
     */
    private final String[] columns;
    private final List<Object[]> rows;
    /**
     * May be null, which makes every column value-typed; when present it is read at the same index
     * as columns.
     */
    private final Column[] sources;

    public XmlResultSetMetaData(String[] columns, List<Object[]> rows, Column[] sources)
    {
        this.columns = columns;
        this.rows = rows;
        this.sources = sources;
    }

    /**
     * The table's column the column shows, or null.
     */
    private Column source(int column)
    {
        // Null both when there are no sources and when the entry has no table, so callers handle
        // one case only.
        return sources == null || sources[column - 1].getTable() == null ? null : sources[column - 1];
    }

    @Override
    public int getColumnCount()
    {
        return columns.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return columns[column - 1];
    }

    @Override
    public String getColumnLabel(int column)
    {
        return columns[column - 1];
    }

    @Override
    public int getColumnType(int column)
    {
        if(source(column) != null)
            return DataTypes.getType(source(column).getType());
        // Null cells are skipped, and the first non-null value decides: a Short gives INTEGER, a
        // Long BIGINT, any other Number (a Double, say) DOUBLE. No rows, or all nulls, fall
        // through to VARCHAR.
        for(Object[] row : rows)
        {
            Object v = row[column - 1];
            if(v instanceof Integer || v instanceof Short)
                return Types.INTEGER;
            if(v instanceof Long)
                return Types.BIGINT;
            if(v instanceof Number)
                return Types.DOUBLE;
            if(v instanceof Boolean)
                return Types.BOOLEAN;
            if(v != null)
                return Types.VARCHAR;
        }
        return Types.VARCHAR;
    }

    @Override
    public String getColumnTypeName(int column)
    {
        // Depends on getColumnType returning a code that JDBCType.valueOf knows.
        return JDBCType.valueOf(getColumnType(column)).getName();
    }

    @Override
    public int getColumnDisplaySize(int column)
    {
        // Starts at the name's length, so a column "id" holding "7" and "12345" reports 5, and one
        // with only nulls reports 2.
        int size = columns[column - 1].length();
        for(Object[] row : rows)
            if(row[column - 1] != null)
                size = Math.max(size, row[column - 1].toString().length());
        return size;
    }

    @Override
    public int isNullable(int column)
    {
        return source(column) != null ? columnNullable : columnNullableUnknown;
    }

    @Override
    public String getTableName(int column)
    {
        return source(column) != null ? source(column).getTable() : "";
    }

    @Override
    public boolean isSigned(int column)
    {
        // Every non-VARCHAR type counts as signed, BOOLEAN and TIMESTAMP included.
        return getColumnType(column) != Types.VARCHAR;
    }

    @Override
    public String getColumnClassName(int column)
    {
        if(source(column) != null)
            switch(getColumnType(column))
            {
            case Types.INTEGER:
                return Integer.class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.DOUBLE:
                return Double.class.getName();
            case Types.BOOLEAN:
                return Boolean.class.getName();
            case Types.TIMESTAMP:
                return Timestamp.class.getName();
            default:
                return String.class.getName();
            }
        // For value-typed columns this is the first non-null value's own class, so a Short column
        // reports java.lang.Short while getColumnType says INTEGER.
        for(Object[] row : rows)
            if(row[column - 1] != null)
                return row[column - 1].getClass().getName();
        return String.class.getName();
    }

    /**
     * These throw the exception built by XmlDriver.unsupported.
     */
    public String getCatalogName(int column) throws SQLException { throw XmlDriver.unsupported("getCatalogName"); }
    public int getPrecision(int column) throws SQLException { throw XmlDriver.unsupported("getPrecision"); }
    public int getScale(int column) throws SQLException { throw XmlDriver.unsupported("getScale"); }
    public String getSchemaName(int column) throws SQLException { throw XmlDriver.unsupported("getSchemaName"); }
    public boolean isAutoIncrement(int column) throws SQLException { throw XmlDriver.unsupported("isAutoIncrement"); }
    public boolean isCaseSensitive(int column) throws SQLException { throw XmlDriver.unsupported("isCaseSensitive"); }
    public boolean isCurrency(int column) throws SQLException { throw XmlDriver.unsupported("isCurrency"); }
    public boolean isDefinitelyWritable(int column) throws SQLException { throw XmlDriver.unsupported("isDefinitelyWritable"); }
    public boolean isReadOnly(int column) throws SQLException { throw XmlDriver.unsupported("isReadOnly"); }
    public boolean isSearchable(int column) throws SQLException { throw XmlDriver.unsupported("isSearchable"); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw XmlDriver.unsupported("isWrapperFor"); }
    public boolean isWritable(int column) throws SQLException { throw XmlDriver.unsupported("isWritable"); }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw XmlDriver.unsupported("unwrap"); }
}
