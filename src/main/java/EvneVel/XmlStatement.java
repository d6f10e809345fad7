package EvneVel;

import java.sql.*;

/**
 * A statement of an XmlConnection.
 */
public class XmlStatement implements Statement
{
    private final XmlConnection connection;
    private boolean closed;
    private int maxRows;
    private int queryTimeout;

    public XmlStatement(XmlConnection connection)
    {
        this.connection = connection;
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
    public boolean execute(String a0) throws SQLException { throw XmlDriver.unsupported("execute"); }
    public int[] executeBatch() throws SQLException { throw XmlDriver.unsupported("executeBatch"); }
    public ResultSet executeQuery(String a0) throws SQLException { throw XmlDriver.unsupported("executeQuery"); }
    public int executeUpdate(String a0, int[] a1) throws SQLException { throw XmlDriver.unsupported("executeUpdate"); }
    public int executeUpdate(String a0, String[] a1) throws SQLException { throw XmlDriver.unsupported("executeUpdate"); }
    public int executeUpdate(String a0, int a1) throws SQLException { throw XmlDriver.unsupported("executeUpdate"); }
    public int executeUpdate(String a0) throws SQLException { throw XmlDriver.unsupported("executeUpdate"); }
    public int getFetchDirection() throws SQLException { throw XmlDriver.unsupported("getFetchDirection"); }
    public int getFetchSize() throws SQLException { throw XmlDriver.unsupported("getFetchSize"); }
    public ResultSet getGeneratedKeys() throws SQLException { throw XmlDriver.unsupported("getGeneratedKeys"); }
    public int getMaxFieldSize() throws SQLException { throw XmlDriver.unsupported("getMaxFieldSize"); }
    public boolean getMoreResults() throws SQLException { throw XmlDriver.unsupported("getMoreResults"); }
    public boolean getMoreResults(int a0) throws SQLException { throw XmlDriver.unsupported("getMoreResults"); }
    public ResultSet getResultSet() throws SQLException { throw XmlDriver.unsupported("getResultSet"); }
    public int getResultSetConcurrency() throws SQLException { throw XmlDriver.unsupported("getResultSetConcurrency"); }
    public int getResultSetHoldability() throws SQLException { throw XmlDriver.unsupported("getResultSetHoldability"); }
    public int getResultSetType() throws SQLException { throw XmlDriver.unsupported("getResultSetType"); }
    public int getUpdateCount() throws SQLException { throw XmlDriver.unsupported("getUpdateCount"); }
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
