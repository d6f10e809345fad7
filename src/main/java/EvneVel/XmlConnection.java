package EvneVel;

import java.sql.*;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection: the settings of its connection string, laid over ConnectionStringBuilder's
 * defaults and looked up without regard to case.
 */
public class XmlConnection implements Connection, ConfigOwner
{
    private final String url;
    private final Hashtable<String, String> settings;
    private final Configuration config;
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

    public String getURL()
    {
        return url;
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
