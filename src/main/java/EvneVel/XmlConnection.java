/*
 * Implements a JDBC connection whose data comes from scripts run by RssEngine. table and procedure
 * look up a script by name, push their inputs through rows, and shape the returned AttributeRows
 * into RowTable or XmlResultSet rows. Settings are parsed once into a map that setValue changes,
 * and each change rebuilds the DefaultConfig from it. rows records each OperationIterator with its
 * reading thread in a concurrent map, which cancel scans to abort only that thread's calls.
 * Transactions and savepoints throw, and of the statement factories only createStatement() and
 * prepareStatement(sql) work.
 */
package EvneVel;

import java.sql.*;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * A connection: the settings of its connection string, laid over ConnectionStringBuilder's
 * defaults and looked up without regard to case.
 */
public class XmlConnection implements Connection, ConfigOwner, Session
{
    /**
     * The JDBC URL as given, returned unchanged by getURL.
     */
    private final String url;
    /**
     * Keys are stored as StringUtil.normalize gives them, both when parsed and in setValue.
     */
    private final Hashtable<String, String> settings;
    /**
     * Not final because setValue replaces it after every change to settings.
     */
    private Configuration config;
    /**
     * Set by close and read by checkOpen; nothing sets it back to false.
     */
    private boolean closed;
    /**
     * Stored by setReadOnly and reported by isReadOnly.
     */
    private boolean readOnly;
    // the calls rows() reads, with the thread that reads each, so that a statement cancels its own
    private final Map<OperationIterator, Thread> running = new java.util.concurrent.ConcurrentHashMap<OperationIterator, Thread>();

    /**
     * settings must be filled before the DefaultConfig is built, since it receives this
     * connection. The type check and OAuth start then run on it, and their QueryException is
     * rethrown as SQLException.
     */
    public XmlConnection(String url, String connectionString, Properties info)
        throws SQLException
    {
        this.url = url;
        this.settings = parseSettings(connectionString, info);
        this.config = new DefaultConfig(this);
        try
        {
            Protocol.checkConnectionType(config, connectionString);
            CloudOAuthOperation.initiate(this);
        }
        catch(QueryException ex)
        {
            throw XmlDriver.toSQLException(ex);
        }
    }

    /**
     * The connection string's pairs over the defaults; a non-empty property of info fills a key
     * that both leave out.
     */
    static Hashtable<String, String> parseSettings(String connectionString, Properties info)
        throws SQLException
    {
        try
        {
            // The connection string is first expanded by ConnectionStringBuilder, then parsed. For
            // info, names are normalized before the lookup. For example, info Timeout=60 does not
            // replace a Timeout the string or the defaults give, and an info property with an
            // empty value is skipped.
            Hashtable<String, String> result = ConfigParser.parse(ConnectionStringBuilder.buildConnectionString(connectionString));
            if(info != null)
                for(String name : info.stringPropertyNames())
                    if(!StringUtil.isEmpty(info.getProperty(name)) && !result.containsKey(StringUtil.normalize(name)))
                        result.put(StringUtil.normalize(name), info.getProperty(name));
            return result;
        }
        catch(Exception ex)
        {
            // Any failure while expanding or parsing reaches JDBC callers as an SQLException.
            throw XmlDriver.toSQLException(ex);
        }
    }

    @Override
    public Map<String, String> getSettings()
    {
        return settings;
    }

    public Configuration getConfiguration()
    {
        return config;
    }

    /**
     * The connection's settings as the scripts' item _connection.
     */
    @Override
    public String getName()
    {
        // A fixed name, whatever the settings hold.
        return "_connection";
    }

    @Override
    public Vector getValues(String name)
    {
        // Reads through config rather than the raw map: null when it has no value, else a Vector
        // holding that one value.
        String value = config.get(name);
        if(value == null)
            return null;
        Vector values = new Vector();
        values.add(value);
        return values;
    }

    @Override
    public void setValue(String name, String value)
    {
        // A null value removes the key. Either way, config is then rebuilt from the changed
        // settings.
        if(value == null)
            settings.remove(StringUtil.normalize(name));
        else
            settings.put(StringUtil.normalize(name), value);
        config = new DefaultConfig(this);
    }

    @Override
    public String[] getNames()
    {
        // The stored, normalized keys, copied into a new array.
        return settings.keySet().toArray(new String[0]);
    }

    public String getURL()
    {
        return url;
    }

    /**
     * The table's rows: those of its script, or of sys_data for a table the document holds, with
     * the columns the script declares (else those sys_tablecolumns lists for a document's table,
     * or those its rows carry) and their declared types, followed by its inputs as columns that *
     * does not show, holding the value the query gave them; with no rows to carry columns, the
     * query's conditions are such inputs. A condition on one of its columns only filters its rows.
     */
    RowTable table(String name, Map<String, String> where, int timeout)
        throws QueryException, SQLException
    {
        checkOpen();
        // Each call builds its own engine and script context.
        ScriptContext scripts = new ScriptContext(new RssEngine(this, null), null);
        ScriptElement script = scripts.lookupScript(name);
        Map<String, String> inputs = where;
        String run = name;
        // A name with no script runs sys_data instead. TableName is added to a copy of where, so
        // the caller's map is not changed.
        if(script == null)
        {
            script = scripts.findScript("sys_data");
            inputs = new java.util.LinkedHashMap<String, String>(where);
            inputs.put("TableName", name);
            run = "sys_data";
        }
        // Types are taken by index from the metadata attrs, so those must be in the same order as
        // the column names. The map ignores case, so a type can be looked up by a name of any
        // case.
        String[] columns = script.getMetadata().getColumnNames();
        Map<String, String> types = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for(int i = 0; i < columns.length; i++)
            types.put(columns[i], script.getMetadata().attrs.get(i).attr("xs:type"));
        java.util.List<AttributeRow> found = null;
        // No declared columns. For sys_data, the names and types come from sys_tablecolumns,
        // called with timeout 0 so the Timeout setting applies. For a script, its rows are fetched
        // now and their attribute names give the columns, skipping names with a colon; found keeps
        // those rows so they are not read twice.
        if(columns.length == 0)
        {
            java.util.List<String> names = new java.util.ArrayList<String>();
            if(run.equals("sys_data"))
                for(AttributeRow c : rows("sys_tablecolumns", java.util.Collections.singletonMap("TableName", name), 0))
                {
                    names.add(value(c, "ColumnName"));
                    types.put(value(c, "ColumnName"), value(c, "SystemDataType"));
                }
            else
                for(AttributeRow row : found = rows(run, inputs, timeout))
                    for(Object n : row.getAttributeNames("*", false))
                        if(!names.contains(n) && ((String) n).indexOf(':') < 0)
                            names.add((String) n);
            columns = names.toArray(new String[0]);
        }
        // When no rows have been fetched yet, conditions on real columns are dropped from the
        // inputs, matching names without regard to case. For example, where {Author=X, Year=2000}
        // with columns [Title, Author] leaves {Year=2000} (plus TableName for sys_data). When rows
        // were already fetched, every condition was sent with them.
        if(found == null)
        {
            inputs = new java.util.LinkedHashMap<String, String>(inputs);
            for(String c : columns)
                inputs.keySet().removeIf(c::equalsIgnoreCase);
        }
        java.util.List<String> pseudo = new java.util.ArrayList<String>();
        // Each script input named other than * that is not already a column becomes an extra
        // column.
        for(Node input : script.getMetadata().inputs)
        {
            String n = input.attr("name");
            if(n != null && !n.equals("*") && !java.util.Arrays.asList(columns).stream().anyMatch(n::equalsIgnoreCase))
                pseudo.add(n);
        }
        // When the fetch found no rows, no columns were found either. Each condition not already
        // an extra column then becomes one, so the query's conditions still show as columns.
        if(found != null && found.isEmpty())
            for(String n : where.keySet())
                if(!pseudo.stream().anyMatch(n::equalsIgnoreCase))
                    pseudo.add(n);
        java.util.List<Object[]> result = new java.util.ArrayList<Object[]>();
        // Rows are fetched here only when column discovery did not fetch them already.
        for(AttributeRow row : found != null ? found : rows(run, inputs, timeout))
        {
            Object[] values = new Object[columns.length + pseudo.size()];
            for(int i = 0; i < columns.length; i++)
                values[i] = value(row, columns[i]);
            // An extra column takes the value of the condition whose key matches its name without
            // regard to case. It stays null when the query gave none; if two keys differ only in
            // case, the later one wins.
            for(int i = 0; i < pseudo.size(); i++)
                for(Map.Entry<String, String> e : where.entrySet())
                    if(e.getKey().equalsIgnoreCase(pseudo.get(i)))
                        values[columns.length + i] = e.getValue();
            result.add(values);
        }
        Column[] cols = new Column[columns.length + pseudo.size()];
        for(int i = 0; i < cols.length; i++)
            cols[i] = new Column(i < columns.length ? columns[i] : pseudo.get(i - columns.length), name, i < columns.length ? types.get(columns[i]) : null);
        return new RowTable(cols, result, columns.length);
    }

    /**
     * Runs the procedure's script with the arguments and the objects (streams) as the call's
     * variables; the result has the script's outputs as columns, or the attributes the rows carry.
     */
    XmlResultSet procedure(Statement statement, String name, Map<String, String> arguments, Hashtable<String, Object> objects, int timeout)
        throws QueryException, SQLException
    {
        checkOpen();
        ScriptContext scripts = new ScriptContext(new RssEngine(this, null), null);
        // A procedure written in Java, with no script of its name, runs through sys_call
        if(scripts.lookupScript(name) == null && FileOperationCaller.isProcedure(name))
        {
            // A copy is made so the caller's map stays as it was; ProcedureName carries the
            // requested name to sys_call.
            arguments = new java.util.LinkedHashMap<String, String>(arguments);
            arguments.put("ProcedureName", name);
            name = "sys_call";
        }
        ScriptElement script = scripts.findScript(name);
        java.util.List<String> columns = new java.util.ArrayList<String>();
        // Only named outputs become columns; an output named * is skipped.
        for(Node output : script.getMetadata().outputs)
            if(!"*".equals(output.attr("name")))
                columns.add(output.attr("name"));
        // Fetched once; the same rows serve column discovery and the values.
        java.util.List<AttributeRow> rows = rows(name, arguments, objects, timeout);
        // With no declared outputs, columns are the attribute names in the order first seen across
        // the rows, skipping names with a colon.
        if(columns.isEmpty())
            for(AttributeRow row : rows)
                for(Object n : row.getAttributeNames("*", false))
                    if(!columns.contains(n) && ((String) n).indexOf(':') < 0)
                        columns.add((String) n);
        java.util.List<Object[]> result = new java.util.ArrayList<Object[]>();
        for(AttributeRow row : rows)
        {
            Object[] values = new Object[columns.size()];
            for(int i = 0; i < values.length; i++)
                values[i] = value(row, columns.get(i));
            result.add(values);
        }
        return new XmlResultSet(statement, columns.toArray(new String[0]), result);
    }

    /**
     * The rows the table's script pushes for the inputs, read through an OperationIterator that
     * gives up after the timeout (seconds; 0 takes the Timeout setting), aborting its call.
     */
    java.util.List<AttributeRow> rows(String table, Map<String, String> inputs, int timeout)
        throws QueryException
    {
        // Same call with no objects.
        return rows(table, inputs, null, timeout);
    }

    java.util.List<AttributeRow> rows(String table, Map<String, String> inputs, Hashtable<String, Object> objects, int timeout)
        throws QueryException
    {
        RssEngine root = new RssEngine(this, null);
        // Every input becomes an attribute of a single input item.
        FeedItem input = new FeedItem();
        for(Map.Entry<String, String> e : inputs.entrySet())
            input.setAttribute(e.getKey(), e.getValue());
        OperationIterator rows = OperationIterator.create(new RssBusFacade(root), table, new InputItem(input), objects, null, false);
        // A timeout of zero or less falls back to the Timeout setting; a missing or non-numeric
        // setting gives 0, and then no timeout is set. For example, timeout 0 with Timeout=30
        // gives 30 seconds.
        if(timeout <= 0)
            timeout = StringUtil.toInt(config.get("Timeout"), 0);
        if(timeout > 0)
            rows.setTimeoutSeconds(timeout);
        java.util.List<AttributeRow> result = new java.util.ArrayList<AttributeRow>();
        // Registered before reading, so cancel on another thread can find this call. It is removed
        // in the finally block however reading ends.
        running.put(rows, Thread.currentThread());
        try
        {
            while(true)
            {
                // Polls in steps of up to 1000 ms. The loop returns only once the iterator reports
                // finished with no item waiting, or leaves through an exception.
                if(rows.hasItemWithin(1000))
                    result.add(((InputItem) rows.nextResult()).getSource());
                else if(rows.isFinished())
                    return result;
            }
        }
        catch(QueryException ex)
        {
            // The iterator is aborted before the error is rethrown, so the script's call is
            // stopped too.
            rows.abort(ex);
            throw ex;
        }
        finally
        {
            running.remove(rows);
        }
    }

    /**
     * Aborts the calls that the thread reads through rows.
     */
    void cancel(Thread reader, QueryException ex)
    {
        // Entries are matched by thread identity. Iteration over the concurrent map tolerates rows
        // removing entries at the same time.
        for(Map.Entry<OperationIterator, Thread> e : running.entrySet())
            if(e.getValue() == reader)
                e.getKey().abort(ex);
    }

    static String value(AttributeRow row, String column)
    {
        // Only the first value of the attribute, cast to String; null when the row has none.
        Vector v = row.getValues(column, false);
        return v == null || v.isEmpty() ? null : (String) v.get(0);
    }


    private void checkOpen()
        throws SQLException
    {
        // Checked by the statement factories, getMetaData, table and procedure; rows does not
        // check it.
        if(closed)
            throw new SQLException("The connection is closed.");
    }

    @Override
    public Statement createStatement()
        throws SQLException
    {
        checkOpen();
        return new XmlStatement(this);
    }

    @Override
    public DatabaseMetaData getMetaData()
        throws SQLException
    {
        checkOpen();
        return new XmlDatabaseMetaData(this);
    }

    @Override
    public void close()
    {
        // Marks the connection closed, so later calls that check for an open connection throw.
        closed = true;
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public boolean isValid(int timeout)
    {
        // The timeout is not used; the result is the open state.
        return !closed;
    }

    @Override
    public boolean getAutoCommit()
    {
        // Always in auto-commit mode: setAutoCommit(true) does nothing and false throws.
        return true;
    }

    @Override
    public void setAutoCommit(boolean autoCommit)
        throws SQLException
    {
        if(!autoCommit)
            throw XmlDriver.unsupported("Transactions");
    }

    @Override
    public int getTransactionIsolation()
    {
        return TRANSACTION_NONE;
    }

    @Override
    public boolean isReadOnly()
    {
        return readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    @Override
    public SQLWarning getWarnings()
    {
        return null;
    }

    @Override
    public void clearWarnings()
    {
    }

    @Override
    public String getCatalog()
    {
        return null;
    }

    @Override
    public String getSchema()
    {
        return null;
    }

    /**
     * Each of these throws through XmlDriver.unsupported. The exception is prepareStatement(sql),
     * which checks the connection is open and builds an XmlPreparedStatement.
     */
    public void abort(Executor executor) throws SQLException { throw XmlDriver.unsupported("abort"); }
    public void commit() throws SQLException { throw XmlDriver.unsupported("commit"); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw XmlDriver.unsupported("createArrayOf"); }
    public Blob createBlob() throws SQLException { throw XmlDriver.unsupported("createBlob"); }
    public Clob createClob() throws SQLException { throw XmlDriver.unsupported("createClob"); }
    public NClob createNClob() throws SQLException { throw XmlDriver.unsupported("createNClob"); }
    public SQLXML createSQLXML() throws SQLException { throw XmlDriver.unsupported("createSQLXML"); }
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw XmlDriver.unsupported("createStatement"); }
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { throw XmlDriver.unsupported("createStatement"); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw XmlDriver.unsupported("createStruct"); }
    public Properties getClientInfo() throws SQLException { throw XmlDriver.unsupported("getClientInfo"); }
    public String getClientInfo(String name) throws SQLException { throw XmlDriver.unsupported("getClientInfo"); }
    public int getHoldability() throws SQLException { throw XmlDriver.unsupported("getHoldability"); }
    public int getNetworkTimeout() throws SQLException { throw XmlDriver.unsupported("getNetworkTimeout"); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { throw XmlDriver.unsupported("getTypeMap"); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw XmlDriver.unsupported("isWrapperFor"); }
    public String nativeSQL(String sql) throws SQLException { throw XmlDriver.unsupported("nativeSQL"); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw XmlDriver.unsupported("prepareCall"); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw XmlDriver.unsupported("prepareCall"); }
    public CallableStatement prepareCall(String sql) throws SQLException { throw XmlDriver.unsupported("prepareCall"); }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw XmlDriver.unsupported("prepareStatement"); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw XmlDriver.unsupported("prepareStatement"); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw XmlDriver.unsupported("prepareStatement"); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw XmlDriver.unsupported("prepareStatement"); }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw XmlDriver.unsupported("prepareStatement"); }
    public PreparedStatement prepareStatement(String sql) throws SQLException { checkOpen(); return new XmlPreparedStatement(this, sql); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw XmlDriver.unsupported("releaseSavepoint"); }
    public void rollback() throws SQLException { throw XmlDriver.unsupported("rollback"); }
    public void rollback(Savepoint savepoint) throws SQLException { throw XmlDriver.unsupported("rollback"); }
    public void setCatalog(String catalog) throws SQLException { throw XmlDriver.unsupported("setCatalog"); }
    /**
     * The setClientInfo methods throw SQLClientInfoException, the type their Connection signature
     * declares.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException("setClientInfo is not supported.", null); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException("setClientInfo is not supported.", null); }
    public void setHoldability(int holdability) throws SQLException { throw XmlDriver.unsupported("setHoldability"); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw XmlDriver.unsupported("setNetworkTimeout"); }
    public Savepoint setSavepoint() throws SQLException { throw XmlDriver.unsupported("setSavepoint"); }
    public Savepoint setSavepoint(String name) throws SQLException { throw XmlDriver.unsupported("setSavepoint"); }
    public void setSchema(String schema) throws SQLException { throw XmlDriver.unsupported("setSchema"); }
    public void setTransactionIsolation(int level) throws SQLException { throw XmlDriver.unsupported("setTransactionIsolation"); }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw XmlDriver.unsupported("setTypeMap"); }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw XmlDriver.unsupported("unwrap"); }
}
