package EvneVel;

import java.sql.*;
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
    private final String url;
    private final Hashtable<String, String> settings;
    private Configuration config;
    private boolean closed;
    private boolean readOnly;

    public XmlConnection(String url, String connectionString, Properties info)
        throws SQLException
    {
        this.url = url;
        this.settings = parseSettings(connectionString, info);
        this.config = new DefaultConfig(this);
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
            Hashtable<String, String> result = ConfigParser.parse(ConnectionStringBuilder.buildConnectionString(connectionString));
            if(info != null)
                for(String name : info.stringPropertyNames())
                    if(!StringUtil.isEmpty(info.getProperty(name)) && !result.containsKey(StringUtil.normalize(name)))
                        result.put(StringUtil.normalize(name), info.getProperty(name));
            return result;
        }
        catch(Exception ex)
        {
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
        return "_connection";
    }

    @Override
    public Vector getValues(String name)
    {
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
        if(value == null)
            settings.remove(StringUtil.normalize(name));
        else
            settings.put(StringUtil.normalize(name), value);
        config = new DefaultConfig(this);
    }

    @Override
    public String[] getNames()
    {
        return settings.keySet().toArray(new String[0]);
    }

    public String getURL()
    {
        return url;
    }

    /**
     * The rows of the table's script for the conditions, each condition given to the script as an
     * input and kept by the rows that have that column.
     */
    XmlResultSet select(Statement statement, String table, Map<String, String> where)
        throws SQLException
    {
        checkOpen();
        try
        {
            String[] columns = new ScriptContext(new RssEngine(this, null), null).findScript(table).getMetadata().getColumnNames();
            java.util.List<Object[]> result = new java.util.ArrayList<Object[]>();
            for(AttributeRow row : rows(table, where, statement.getQueryTimeout()))
            {
                Object[] values = new Object[columns.length];
                for(int i = 0; i < columns.length; i++)
                    values[i] = value(row, columns[i]);
                if(matches(columns, values, where))
                    result.add(values);
            }
            return new XmlResultSet(statement, columns, result);
        }
        catch(QueryException ex)
        {
            throw XmlDriver.toSQLException(ex);
        }
    }

    /**
     * The rows the table's script pushes for the inputs, read through an OperationIterator that
     * gives up after the timeout (seconds; 0 takes the Timeout setting).
     */
    java.util.List<AttributeRow> rows(String table, Map<String, String> inputs, int timeout)
        throws QueryException
    {
        RssEngine root = new RssEngine(this, null);
        FeedItem input = new FeedItem();
        for(Map.Entry<String, String> e : inputs.entrySet())
            input.setAttribute(e.getKey(), e.getValue());
        OperationIterator rows = OperationIterator.create(new RssBusFacade(root), table, new InputItem(input), null, null, false);
        if(timeout <= 0)
            timeout = StringUtil.toInt(config.get("Timeout"), 0);
        if(timeout > 0)
            rows.setTimeoutSeconds(timeout);
        java.util.List<AttributeRow> result = new java.util.ArrayList<AttributeRow>();
        while(true)
        {
            if(rows.hasItemWithin(1000))
                result.add(((InputItem) rows.nextResult()).getSource());
            else if(rows.isFinished())
                return result;
        }
    }

    static String value(AttributeRow row, String column)
    {
        Vector v = row.getValues(column, false);
        return v == null || v.isEmpty() ? null : (String) v.get(0);
    }

    private static boolean matches(String[] columns, Object[] values, Map<String, String> where)
    {
        for(int i = 0; i < columns.length; i++)
            for(Map.Entry<String, String> e : where.entrySet())
                if(columns[i].equalsIgnoreCase(e.getKey()) && !e.getValue().equals(values[i]))
                    return false;
        return true;
    }

    private void checkOpen()
        throws SQLException
    {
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
        return !closed;
    }

    @Override
    public boolean getAutoCommit()
    {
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

    public void abort(Executor a0) throws SQLException { throw XmlDriver.unsupported("abort"); }
    public void commit() throws SQLException { throw XmlDriver.unsupported("commit"); }
    public Array createArrayOf(String a0, Object[] a1) throws SQLException { throw XmlDriver.unsupported("createArrayOf"); }
    public Blob createBlob() throws SQLException { throw XmlDriver.unsupported("createBlob"); }
    public Clob createClob() throws SQLException { throw XmlDriver.unsupported("createClob"); }
    public NClob createNClob() throws SQLException { throw XmlDriver.unsupported("createNClob"); }
    public SQLXML createSQLXML() throws SQLException { throw XmlDriver.unsupported("createSQLXML"); }
    public Statement createStatement(int a0, int a1, int a2) throws SQLException { throw XmlDriver.unsupported("createStatement"); }
    public Statement createStatement(int a0, int a1) throws SQLException { throw XmlDriver.unsupported("createStatement"); }
    public Struct createStruct(String a0, Object[] a1) throws SQLException { throw XmlDriver.unsupported("createStruct"); }
    public Properties getClientInfo() throws SQLException { throw XmlDriver.unsupported("getClientInfo"); }
    public String getClientInfo(String a0) throws SQLException { throw XmlDriver.unsupported("getClientInfo"); }
    public int getHoldability() throws SQLException { throw XmlDriver.unsupported("getHoldability"); }
    public int getNetworkTimeout() throws SQLException { throw XmlDriver.unsupported("getNetworkTimeout"); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { throw XmlDriver.unsupported("getTypeMap"); }
    public boolean isWrapperFor(Class<?> a0) throws SQLException { throw XmlDriver.unsupported("isWrapperFor"); }
    public String nativeSQL(String a0) throws SQLException { throw XmlDriver.unsupported("nativeSQL"); }
    public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException { throw XmlDriver.unsupported("prepareCall"); }
    public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException { throw XmlDriver.unsupported("prepareCall"); }
    public CallableStatement prepareCall(String a0) throws SQLException { throw XmlDriver.unsupported("prepareCall"); }
    public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException { throw XmlDriver.unsupported("prepareStatement"); }
    public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException { throw XmlDriver.unsupported("prepareStatement"); }
    public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException { throw XmlDriver.unsupported("prepareStatement"); }
    public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException { throw XmlDriver.unsupported("prepareStatement"); }
    public PreparedStatement prepareStatement(String a0, int a1) throws SQLException { throw XmlDriver.unsupported("prepareStatement"); }
    public PreparedStatement prepareStatement(String a0) throws SQLException { throw XmlDriver.unsupported("prepareStatement"); }
    public void releaseSavepoint(Savepoint a0) throws SQLException { throw XmlDriver.unsupported("releaseSavepoint"); }
    public void rollback() throws SQLException { throw XmlDriver.unsupported("rollback"); }
    public void rollback(Savepoint a0) throws SQLException { throw XmlDriver.unsupported("rollback"); }
    public void setCatalog(String a0) throws SQLException { throw XmlDriver.unsupported("setCatalog"); }
    public void setClientInfo(String a0, String a1) throws SQLClientInfoException { throw new SQLClientInfoException("setClientInfo is not supported.", null); }
    public void setClientInfo(Properties a0) throws SQLClientInfoException { throw new SQLClientInfoException("setClientInfo is not supported.", null); }
    public void setHoldability(int a0) throws SQLException { throw XmlDriver.unsupported("setHoldability"); }
    public void setNetworkTimeout(Executor a0, int a1) throws SQLException { throw XmlDriver.unsupported("setNetworkTimeout"); }
    public Savepoint setSavepoint() throws SQLException { throw XmlDriver.unsupported("setSavepoint"); }
    public Savepoint setSavepoint(String a0) throws SQLException { throw XmlDriver.unsupported("setSavepoint"); }
    public void setSchema(String a0) throws SQLException { throw XmlDriver.unsupported("setSchema"); }
    public void setTransactionIsolation(int a0) throws SQLException { throw XmlDriver.unsupported("setTransactionIsolation"); }
    public void setTypeMap(Map<String, Class<?>> a0) throws SQLException { throw XmlDriver.unsupported("setTypeMap"); }
    public <T> T unwrap(Class<T> a0) throws SQLException { throw XmlDriver.unsupported("unwrap"); }
}
