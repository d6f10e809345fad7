package EvneVel;

import java.sql.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A statement of an XmlConnection.
 */
public class XmlStatement implements Statement
{
    private final XmlConnection connection;
    private boolean closed;
    private int maxRows;
    private int queryTimeout;
    private ResultSet resultSet;

    private static final Pattern SELECT = Pattern.compile("\\s*SELECT\\s+\\*\\s+FROM\\s+(\\S+?)(?:\\s+WHERE\\s+(.+?))?\\s*;?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern EQUALS = Pattern.compile("\\s*(\\w+)\\s*=\\s*'((?:[^']|'')*)'\\s*(AND\\s+|$)", Pattern.CASE_INSENSITIVE);

    public XmlStatement(XmlConnection connection)
    {
        this.connection = connection;
    }

    /**
     * Runs SELECT * FROM table [WHERE column = 'value' [AND ...]]: the table's script gets the
     * conditions as its input, and the rows it gives are kept when they match them.
     */
    @Override
    public ResultSet executeQuery(String sql)
        throws SQLException
    {
        Matcher select = SELECT.matcher(sql);
        if(!select.matches())
            throw new SQLFeatureNotSupportedException("Only SELECT * FROM table [WHERE column = 'value' [AND ...]] is supported: " + sql);
        java.util.LinkedHashMap<String, String> where = new java.util.LinkedHashMap<String, String>();
        if(select.group(2) != null)
        {
            Matcher m = EQUALS.matcher(select.group(2));
            int end = 0;
            while(m.find() && m.start() == end)
            {
                where.put(m.group(1), m.group(2).replace("''", "'"));
                end = m.end();
            }
            if(end != select.group(2).length())
                throw new SQLFeatureNotSupportedException("Only conditions of the form column = 'value' joined by AND are supported: " + select.group(2));
        }
        resultSet = connection.select(this, select.group(1).replace("\"", "").replace("[", "").replace("]", ""), where);
        return resultSet;
    }

    @Override
    public boolean execute(String sql)
        throws SQLException
    {
        executeQuery(sql);
        return true;
    }

    @Override
    public ResultSet getResultSet()
    {
        return resultSet;
    }

    @Override
    public int getUpdateCount()
    {
        return -1;
    }

    @Override
    public boolean getMoreResults()
    {
        resultSet = null;
        return false;
    }

    @Override
    public Connection getConnection()
    {
        return connection;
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
    public int getMaxRows()
    {
        return maxRows;
    }

    @Override
    public void setMaxRows(int max)
    {
        maxRows = max;
    }

    @Override
    public int getQueryTimeout()
    {
        return queryTimeout;
    }

    @Override
    public void setQueryTimeout(int seconds)
    {
        queryTimeout = seconds;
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

    public void addBatch(String a0) throws SQLException { throw XmlDriver.unsupported("addBatch"); }
    public void cancel() throws SQLException { throw XmlDriver.unsupported("cancel"); }
    public void clearBatch() throws SQLException { throw XmlDriver.unsupported("clearBatch"); }
    public void closeOnCompletion() throws SQLException { throw XmlDriver.unsupported("closeOnCompletion"); }
    public boolean execute(String a0, int[] a1) throws SQLException { throw XmlDriver.unsupported("execute"); }
    public boolean execute(String a0, String[] a1) throws SQLException { throw XmlDriver.unsupported("execute"); }
    public boolean execute(String a0, int a1) throws SQLException { throw XmlDriver.unsupported("execute"); }
    public int[] executeBatch() throws SQLException { throw XmlDriver.unsupported("executeBatch"); }
    public int executeUpdate(String a0, int[] a1) throws SQLException { throw XmlDriver.unsupported("executeUpdate"); }
    public int executeUpdate(String a0, String[] a1) throws SQLException { throw XmlDriver.unsupported("executeUpdate"); }
    public int executeUpdate(String a0, int a1) throws SQLException { throw XmlDriver.unsupported("executeUpdate"); }
    public int executeUpdate(String a0) throws SQLException { throw XmlDriver.unsupported("executeUpdate"); }
    public int getFetchDirection() throws SQLException { throw XmlDriver.unsupported("getFetchDirection"); }
    public int getFetchSize() throws SQLException { throw XmlDriver.unsupported("getFetchSize"); }
    public ResultSet getGeneratedKeys() throws SQLException { throw XmlDriver.unsupported("getGeneratedKeys"); }
    public int getMaxFieldSize() throws SQLException { throw XmlDriver.unsupported("getMaxFieldSize"); }
    public boolean getMoreResults(int a0) throws SQLException { throw XmlDriver.unsupported("getMoreResults"); }
    public int getResultSetConcurrency() throws SQLException { throw XmlDriver.unsupported("getResultSetConcurrency"); }
    public int getResultSetHoldability() throws SQLException { throw XmlDriver.unsupported("getResultSetHoldability"); }
    public int getResultSetType() throws SQLException { throw XmlDriver.unsupported("getResultSetType"); }
    public boolean isCloseOnCompletion() throws SQLException { throw XmlDriver.unsupported("isCloseOnCompletion"); }
    public boolean isPoolable() throws SQLException { throw XmlDriver.unsupported("isPoolable"); }
    public boolean isWrapperFor(Class<?> a0) throws SQLException { throw XmlDriver.unsupported("isWrapperFor"); }
    public void setCursorName(String a0) throws SQLException { throw XmlDriver.unsupported("setCursorName"); }
    public void setEscapeProcessing(boolean a0) throws SQLException { throw XmlDriver.unsupported("setEscapeProcessing"); }
    public void setFetchDirection(int a0) throws SQLException { throw XmlDriver.unsupported("setFetchDirection"); }
    public void setFetchSize(int a0) throws SQLException { throw XmlDriver.unsupported("setFetchSize"); }
    public void setMaxFieldSize(int a0) throws SQLException { throw XmlDriver.unsupported("setMaxFieldSize"); }
    public void setPoolable(boolean a0) throws SQLException { throw XmlDriver.unsupported("setPoolable"); }
    public <T> T unwrap(Class<T> a0) throws SQLException { throw XmlDriver.unsupported("unwrap"); }
}
