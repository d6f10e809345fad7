/*
 * Turns rows of a metadata result set into column descriptions and table rows, keeping only rows
 * whose catalog and schema match the given patterns. The catalogs and schemas flags choose whether
 * those names are read from TABLE_CAT and TABLE_SCHEM or worked out by the driver from the row.
 * Both readers consume the whole result set and close it, even when a row fails.
 */
package EvneVel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a destination's columns and tables from its DatabaseMetaData results. Where the
 * destination has no catalogs or schemas, the driver names them.
 */
public class MetadataHelper
{
    private final JdbcDriverBase driver;
    private final boolean catalogs;
    private final boolean schemas;

    public MetadataHelper(JdbcDriverBase driver, boolean catalogs, boolean schemas)
    {
        this.driver = driver;
        this.catalogs = catalogs;
        this.schemas = schemas;
    }

    /**
     * The columns of the table (by its exact name, without regard to case), those in indexColumns
     * marked as indexed.
     */
    public ColumnMetadata[] readColumns(ResultSetWrapper rs, List<String> indexColumns, String catalogPattern, String schemaPattern, String table) throws Exception
    {
        List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
        try
        {
            // A row must match the patterns and name the requested table, ignoring case, to
            // contribute a column.
            while(rs.next())
            {
                if(!matches(rs, catalogPattern, schemaPattern) || !rs.getString("TABLE_NAME").equalsIgnoreCase(table))
                    continue;
                String name = rs.getString("COLUMN_NAME");
                // The reported JDBC type is first normalized by the driver and then mapped to the
                // driver's own type code.
                int type = driver.mapSqlType(driver.normalizeType(rs.getInt("DATA_TYPE")));
                // The index test is an exact, case-sensitive list lookup, so a column spelled with
                // other case in indexColumns is not marked unique.
                columns.add(new ColumnMetadata(name, type, indexColumns.contains(name) ? "unique" : null));
            }
        }
        finally
        {
            rs.close();
        }
        return columns.toArray(new ColumnMetadata[0]);
    }

    /**
     * The tables (or views) as sys_tables lists them: CatalogName, SchemaName, TableName and
     * TableType.
     */
    public Table[] readTables(ResultSetWrapper rs, String catalogPattern, String schemaPattern, boolean isTable) throws Exception
    {
        List<Table> tables = new ArrayList<Table>();
        try
        {
            while(rs.next())
            {
                if(!matches(rs, catalogPattern, schemaPattern))
                    continue;
                FeedItem row = new FeedItem();
                row.setAttribute("CatalogName", catalog(rs));
                row.setAttribute("SchemaName", schema(rs));
                row.setAttribute("TableName", rs.getString("TABLE_NAME"));
                // The type column comes from the caller's flag, not from the result set.
                row.setAttribute("TableType", isTable ? "TABLE" : "VIEW");
                tables.add(new Table(row));
            }
        }
        finally
        {
            rs.close();
        }
        return tables.toArray(new Table[0]);
    }

    private String catalog(ResultSetWrapper rs) throws Exception
    {
        return catalogs ? rs.getString("TABLE_CAT") : driver.getCatalogNameFromResult(rs);
    }

    private String schema(ResultSetWrapper rs) throws Exception
    {
        return schemas ? rs.getString("TABLE_SCHEM") : driver.getSchemaNameFromResult(rs);
    }

    private boolean matches(ResultSetWrapper rs, String catalogPattern, String schemaPattern) throws Exception
    {
        // A null pattern accepts every row; otherwise the name must equal the pattern ignoring
        // case, with no wildcards, so "main" matches "MAIN" but "ma%" matches nothing.
        return (catalogPattern == null || catalogPattern.equalsIgnoreCase(catalog(rs))) && (schemaPattern == null || schemaPattern.equalsIgnoreCase(schema(rs)));
    }
}
