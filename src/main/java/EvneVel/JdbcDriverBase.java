/*
 * Base for a destination database reached through JDBC. It connects lazily and keeps the
 * connection and the connection-string pairs as shared state, and it builds CREATE TABLE, INSERT
 * and DELETE statements itself. All of these go through execute, which connects first, checks the
 * statement kind against the dialect, then prepares, binds and runs or batches. Subclasses supply
 * the dialect: type list, URL and connection building, quoting, the identity query and metadata
 * reading. getSetting returns null until some call has connected, since properties is filled only
 * by ensureConnected.
 */
package EvneVel;

import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A destination database reached through a JDBC driver: its connection, metadata, SQL syntax and
 * column types. A subclass gives one database's dialect; this class runs the SQL the cache needs.
 */
public abstract class JdbcDriverBase implements DbSession, ValueFactory
{
    /**
     * Passed to configureStatement for every statement execute prepares.
     */
    private static final int FETCH_SIZE = 500;

    protected SyntaxConfig syntaxConfig;
    protected DbConnection connection;
    protected int timestampReadType = Types.TIMESTAMP;
    private final DriverMetadata metaData;
    /**
     * Filled by ensureConnected from the connection string; getSetting reads it.
     */
    private Hashtable properties;

    public JdbcDriverBase(DriverMetadata metaData)
    {
        this.metaData = metaData;
    }

    public abstract SyntaxConfig getSyntaxConfig();

    public abstract CatalogEntry[] getCatalogs2() throws Exception;

    public abstract NameMapping[] getSchemas2(String catalogPattern) throws Exception;

    /**
     * Creates an empty table named as the mirror with the structure of the old table.
     */
    public abstract DbTable copyTable(DbTable oldDbTable, DbTable oldTypeMirror, boolean dropExisting, Capabilities capabilities) throws Exception;

    /**
     * Writes the rows of the target table into the source table, matched by the source's keys.
     */
    public abstract void updateFromTable(DbTable targetDBTable, DbTable sourceDBTable, Capabilities capabilities) throws Exception;

    public abstract ColumnMetadata[] getColumns2(String catalogPattern, String schemaPattern, String table, String columnPattern) throws Exception;

    /**
     * The columns of the table's unique indexes.
     */
    abstract List<String> getIndexColumns(String catalogPattern, String schemaPattern, String table) throws Exception;

    protected abstract Table[] getTables2(String catalogPattern, String schemaPattern, String tableNamePattern, boolean isTable) throws Exception;

    public abstract String getDefaultSchema();

    protected abstract String buildConnectionUrl(HashMap<String, String> data) throws Exception;

    protected abstract DbConnection createConnection(String url, String user, HashMap<String, String> data) throws Exception;

    protected abstract MetadataHelper newMetadataHelper();

    protected abstract String getCatalogNameFromResult(ResultSetWrapper result) throws Exception;

    protected abstract String getSchemaNameFromResult(ResultSetWrapper result) throws Exception;

    /**
     * A query giving the last identity value the connection made, under the column's name.
     */
    protected abstract String getIdentityQuery(String catalogName, String schemaName, String tableName, String columnName) throws Exception;

    protected abstract int normalizeType(int localType);

    public abstract void configureStatement(Statement statement, int fetchSize) throws Exception;

    public abstract SqlQuoter createQuoter();

    /**
     * The destination's column types, in the order they are tried for a JDBC type.
     */
    protected abstract Vector getTypeInfo();

    /**
     * The pairs of the connection string of the destination.
     */
    protected abstract Hashtable getProperties(String connectionUrl) throws Exception;

    /**
     * Connects when not connected: the connection string's pairs, a relative file of a file based
     * destination taken in CacheLocation, give the URL the subclass builds.
     */
    protected void ensureConnected() throws Exception
    {
        // A non-null connection means connected; close resets it to null, so the next call
        // reconnects.
        if(connection != null)
            return;
        String driver = metaData.getDriverClass();
        try
        {
            // Loading the driver class here turns a missing driver into a QueryException that
            // names it.
            Class.forName(driver);
        }
        catch(ClassNotFoundException ex)
        {
            throw new QueryException("Cache", StringUtil.format("The cache driver {0} is not on the class path.", driver));
        }
        // A null or empty connection string is passed on as "".
        properties = getProperties(StringUtil.defaultIfEmpty(metaData.getConnectionString(), ""));
        // The rewriting below works on this copy, so properties, which getSetting reads, keeps the
        // paths as written.
        HashMap<String, String> data = new HashMap<String, String>(properties);
        SyntaxConfig syntax = getSyntaxConfig();
        // A value is rebased only when the dialect is file based, a location is set, the value is
        // non-empty, its key is one of fileProperties (ignoring case) and the path is relative.
        // With location "/var/cache", "data.db" becomes "/var/cache/data.db".
        for(Map.Entry<String, String> e : data.entrySet())
            if(syntax.fileBased && !StringUtil.isEmpty(metaData.getLocation()) && !StringUtil.isEmpty(e.getValue())
                && Arrays.stream(syntax.fileProperties).anyMatch(e.getKey()::equalsIgnoreCase) && !new File(e.getValue()).isAbsolute())
                e.setValue(new File(metaData.getLocation(), e.getValue()).getPath());
        String url = buildConnectionUrl(data);
        log(StringUtil.format("Connecting to {0}", url), 3);
        // The user is looked up under the exact key "User", unlike getSetting, which ignores case.
        connection = createConnection(url, data.get("User"), data);
    }

    @Override
    public DbConnection getConnection()
    {
        return connection;
    }

    public void close() throws SQLException
    {
        if(connection != null)
            connection.close();
        connection = null;
    }

    /**
     * A setting of the destination's connection string, without regard to case.
     */
    public String getSetting(String name) throws QueryException
    {
        // Returns null before the first connect, or when no key matches.
        if(properties != null)
            for(Object key : properties.keySet())
                if(((String) key).equalsIgnoreCase(name))
                    return (String) properties.get(key);
        return null;
    }

    public Capabilities getCapabilities()
    {
        return new Capabilities(this);
    }

    public ValueFactory getValueFactory()
    {
        return this;
    }

    public SyncTarget getSyncTarget(String name)
    {
        return new SyncTarget(this, name);
    }

    @Override
    public Object createValue(Object value, int sqlType, int blankBehaviour) throws Exception
    {
        return convertValue(value, sqlType, blankBehaviour);
    }

    protected String getSourceName()
    {
        return metaData.getDriverClass();
    }

    protected void log(String message, int level)
    {
        report(level, LogCategories.DRIVER.withSource(getSourceName()), message);
    }

    protected void report(int level, LogCategories category, String message)
    {
        if(metaData.getLog() != null)
            metaData.getLog().log(level, category, message);
    }

    protected String normalizeName(String name)
    {
        return createQuoter().normalize(name);
    }

    protected String quoteIdentifier(String name)
    {
        return createQuoter().quote(name);
    }

    protected String qualifiedName(DbTable table)
    {
        return createQuoter().qualify(table.getCatalog(), table.getSchema(), table.getName());
    }

    /**
     * Matches ignoring case, and the first matching prefix in array order wins. With {"jdbc:x:",
     * "jdbc:"}, "JDBC:X:foo" gives "foo". A URL with no matching prefix is returned unchanged.
     */
    protected static String stripPrefix(String url, String[] prefixes)
    {
        for(String prefix : prefixes)
            if(url.regionMatches(true, 0, prefix, 0, prefix.length()))
                return url.substring(prefix.length());
        return url;
    }

    /**
     * The destination column for the column: the first type of the destination's list that holds
     * its JDBC type and, for a text or binary column, its size. Without size alteration a text
     * column takes its type's full size.
     */
    public ColumnDefinition adjustColumnDefinition(ColumnSpec column, DbTable table, Capabilities capabilities) throws Exception
    {
        // Long and national text types are folded to VARCHAR, and LONGVARBINARY to VARBINARY,
        // before the lookup.
        int sqlType = mapSqlType(column.sqlType);
        boolean text = sqlType == Types.VARCHAR || sqlType == Types.CHAR || sqlType == Types.VARBINARY || sqlType == Types.BINARY;
        for(Object o : getTypeInfo())
        {
            TypeInfo type = (TypeInfo) o;
            // A type matches on its primary type or a non-zero secondary type. Text and binary
            // types must also reach the column's size. For VARCHAR of size 300 with types [VARCHAR
            // 255, TEXT unlimited], the first is skipped and TEXT is chosen.
            if((type.sqlType != sqlType && (type.secondarySqlType == 0 || type.secondarySqlType != sqlType)) || text && type.precision < column.size)
                continue;
            // A type whose precision is Integer.MAX_VALUE is written without a size.
            boolean sized = type.precision != Integer.MAX_VALUE && text;
            // With flag 0x10 a column of size 40 and a type of precision 255 give (40); without it
            // they give (255). Size 0 becomes 1.
            int size = capabilities.hasFlag(0x10) ? Math.max(column.size, 1) : type.precision;
            return new ColumnDefinition(column.names[0], sized ? type.createName + "(" + size + ")" : type.createName);
        }
        // Reached only when no type in the list matched.
        throw new QueryException("Cache", StringUtil.format("The destination has no column type for the column {0} of {1} (JDBC type {2}).", column.names[0], table.getName(), sqlType));
    }

    /**
     * The value as the column's JDBC type takes it; a blank value is null when bit 1 of
     * blankBehaviour is set.
     */
    public Object convertValue(Object value, int columnType, int blankBehaviour) throws Exception
    {
        // Non-string values pass through unconverted; only text is parsed.
        if(value == null || !(value instanceof String))
            return value;
        String s = (String) value;
        // Blank means whitespace only. When the bit is clear, a blank value goes on to the switch,
        // where for INTEGER it fails and raises ConversionException, and for VARCHAR it is
        // returned as is.
        if(s.trim().length() == 0 && (blankBehaviour & 1) > 0)
            return null;
        try
        {
            switch(columnType)
            {
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                return Integer.valueOf(s.trim());
            case Types.BIGINT:
                return Long.valueOf(s.trim());
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                return Double.valueOf(s.trim());
            case Types.DECIMAL: case Types.NUMERIC:
                return new BigDecimal(s.trim());
            case Types.BOOLEAN: case Types.BIT:
                return Boolean.valueOf(StringUtil.toBoolean(s, false));
            case Types.TIMESTAMP: case Types.DATE:
                // A 'T' separator becomes a space. Ten characters or fewer parse as a date at
                // midnight (yyyy-mm-dd). Longer text parses as yyyy-mm-dd hh:mm:ss[.f], with a
                // trailing Z dropped and read as local time.
                String t = s.trim().replace('T', ' ');
                return t.length() <= 10 ? new Timestamp(java.sql.Date.valueOf(t).getTime()) : Timestamp.valueOf(t.endsWith("Z") ? t.substring(0, t.length() - 1) : t);
            default:
                return s;
            }
        }
        catch(IllegalArgumentException ex)
        {
            throw new ConversionException(MessageFormatter.format("Value [{0}] cannot be converted to JDBC type {1}.", s, columnType));
        }
    }

    protected DatabaseInfo getDatabaseInfo()
    {
        return connection.getDatabaseInfo();
    }

    protected int mapSqlType(int sqlType)
    {
        switch(sqlType)
        {
        case Types.LONGVARCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR:
            return Types.VARCHAR;
        case Types.LONGVARBINARY:
            return Types.VARBINARY;
        default:
            return sqlType;
        }
    }

    protected Object readValue(ResultSet rs, int index, int type) throws Exception
    {
        Object value;
        switch(type)
        {
        case Types.TIMESTAMP:
            value = rs.getTimestamp(index);
            break;
        case Types.DATE:
            value = rs.getDate(index);
            break;
        case Types.TIME:
            value = rs.getTime(index);
            break;
        default:
            value = rs.getObject(index);
        }
        // wasNull is checked after the read, as JDBC requires, so SQL NULL always comes back as
        // null.
        return rs.wasNull() ? null : value;
    }

    protected ColumnMetadata[] readColumns(ResultSetWrapper rs, List<String> indexColumns, String catalogPattern, String schemaPattern, String table) throws Exception
    {
        // A new helper is made for each call.
        return newMetadataHelper().readColumns(rs, indexColumns, catalogPattern, schemaPattern, table);
    }

    protected Table[] readTables(ResultSetWrapper rs, String catalogPattern, String schemaPattern, boolean isTable) throws Exception
    {
        return newMetadataHelper().readTables(rs, catalogPattern, schemaPattern, isTable);
    }

    /**
     * Runs the entry's statement: once with its own parameters when rows is null, else once a row,
     * sent in batches of the entry's size. A query gives its result set.
     */
    public OperationDescriptor execute(StatementEntry entry, List<Object[]> rows, int timeout) throws Exception
    {
        // Connects first, so callers need no earlier connect.
        ensureConnected();
        SqlStatement statement = entry.getStatement();
        // UNKNOWN skips the check. Any other kind must have its name in statementTypes, or the
        // call fails before anything is prepared.
        if(statement.getKind() != StatementKind.UNKNOWN && !Arrays.asList(getSyntaxConfig().statementTypes).contains(statement.getKind().name()))
            throw new QueryException("Cache", StringUtil.format("The destination does not take {0} statements.", statement.getKind()));
        log(statement.getSql(), 4);
        DbStatement prepared = connection.prepare(statement.getSql());
        try
        {
            configureStatement(prepared.getStatement(), FETCH_SIZE);
            // A timeout of zero or less leaves the driver's default.
            if(timeout > 0)
                prepared.getStatement().setQueryTimeout(timeout);
            if(rows == null)
            {
                prepared.bind(statement.getParameters());
                // The prepared statement stays open here, because closing a JDBC statement closes
                // its result set.
                if(prepared.getStatement().execute())
                    return new OperationDescriptor(connection, prepared, new DbResultSet(prepared.getStatement().getResultSet()), 0, statement.getSql(), 0, OperationType.QUERY, null);
                int count = prepared.getStatement().getUpdateCount();
                prepared.close();
                return new OperationDescriptor(connection, prepared, null, count, statement.getSql(), 0, OperationType.UPDATE, null);
            }
            int count = 0;
            for(int i = 0; i < rows.size(); i++)
            {
                prepared.bind(rows.get(i));
                prepared.getStatement().addBatch();
                // The batch runs every batch-size rows and after the last row, and a size below 1
                // counts as 1. Five rows with size 2 run after rows 2, 4 and 5. Negative counts,
                // such as a driver's no-info value, add nothing. An empty list runs no batch and
                // gives 0.
                if((i + 1) % Math.max(entry.getBatchSize(), 1) == 0 || i == rows.size() - 1)
                    for(int n : prepared.getStatement().executeBatch())
                        count += Math.max(n, 0);
            }
            prepared.close();
            return new OperationDescriptor(connection, prepared, null, count, statement.getSql(), 0, OperationType.UPDATE, null);
        }
        catch(Exception ex)
        {
            prepared.close();
            throw ex;
        }
    }

    /**
     * Creates the table with the columns, the keys as its primary key.
     */
    public void createTable(DbTable table, ColumnSpec[] columns, List<String> keys, Capabilities capabilities) throws Exception
    {
        // Each column takes the type adjustColumnDefinition picks, and key columns are made NOT
        // NULL.
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(qualifiedName(table)).append(" (");
        for(int i = 0; i < columns.length; i++)
        {
            ColumnDefinition column = adjustColumnDefinition(columns[i], table, capabilities);
            sql.append(i > 0 ? ", " : "").append(quoteIdentifier(column.getName())).append(' ').append(column.getTypeName());
            // Keys are matched against the column's first name, exactly and with case.
            if(keys.contains(column.getName()))
                sql.append(" NOT NULL");
        }
        if(!keys.isEmpty())
        {
            sql.append(", PRIMARY KEY (");
            for(int i = 0; i < keys.size(); i++)
                sql.append(i > 0 ? ", " : "").append(quoteIdentifier(keys.get(i)));
            sql.append(')');
        }
        // The closing parenthesis of the column list is appended only here, after the optional
        // PRIMARY KEY clause. A null rows list runs the statement once.
        execute(new StatementEntry(new SqlStatement(sql.append(')').toString(), null, StatementKind.CREATE), 1), null, 0);
    }

    /**
     * Inserts the rows, each value converted to its column's type; returns the rows inserted.
     */
    public int insertRows(DbTable table, ColumnSpec[] columns, List<Object[]> rows, int batchSize) throws Exception
    {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(qualifiedName(table)).append(" (");
        StringBuilder values = new StringBuilder();
        for(int i = 0; i < columns.length; i++)
        {
            sql.append(i > 0 ? ", " : "").append(quoteIdentifier(columns[i].names[0]));
            // One parameter marker per column, in column order.
            values.append(i > 0 ? ", " : "").append(createQuoter().getParameterMarker());
        }
        List<Object[]> converted = new ArrayList<Object[]>();
        for(Object[] row : rows)
        {
            Object[] values2 = new Object[columns.length];
            for(int i = 0; i < columns.length; i++)
                values2[i] = convertValue(row[i], columns[i].sqlType, 1);
            converted.add(values2);
        }
        // With no rows it returns 0 without running any statement.
        if(converted.isEmpty())
            return 0;
        SqlStatement statement = new SqlStatement(sql.append(") VALUES (").append(values).append(')').toString(), null, StatementKind.INSERT);
        return execute(new StatementEntry(statement, batchSize), converted, 0).getCount();
    }

    public void deleteRows(DbTable table) throws Exception
    {
        execute(new StatementEntry(new SqlStatement("DELETE FROM " + qualifiedName(table), null, StatementKind.DELETE), 1), null, 0);
    }

    /**
     * The statement that reads the last identity value the connection made, named as the table's
     * auto-increment column.
     */
    public SqlStatement getIdentityStatement(DbTable table) throws Exception
    {
        // The column name is quoted before it reaches the subclass's query.
        return new SqlStatement(getIdentityQuery(table.getCatalog(), table.getSchema(), table.getName(), quoteIdentifier(getIdentityColumn(table))), null, StatementKind.UNKNOWN);
    }

    public String getIdentityColumn(DbTable table) throws Exception
    {
        ensureConnected();
        // Catalog and schema are null and the table name is a pattern, so other tables can appear.
        // TABLE_NAME is checked again (ignoring case) and the first auto-increment column of that
        // table is returned.
        ResultSetWrapper rs = new ResultSetWrapper(connection.getMetaData().getColumns(null, null, table.getName(), null));
        try
        {
            while(rs.next())
                if("YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")) && table.getName().equalsIgnoreCase(rs.getString("TABLE_NAME")))
                    return rs.getString("COLUMN_NAME");
        }
        finally
        {
            // Closed on every path, including the early return.
            rs.close();
        }
        throw new QueryException("Cache", StringUtil.format("The table {0} has no identity column.", table.getName()));
    }

    /**
     * Whether the destination runs the query, such as a call of a function it may not have.
     */
    boolean accepts(String sql) throws Exception
    {
        ensureConnected();
        try
        {
            // The statement is only prepared, never run, and closed at once.
            connection.prepare(sql).close();
            return true;
        }
        catch(SQLException ex)
        {
            // Only a SQLException means "not accepted"; it is logged at level 4, and other
            // exceptions propagate.
            log(StringUtil.format("{0}: {1}", sql, StringUtil.describe(ex)), 4);
            return false;
        }
    }
}
