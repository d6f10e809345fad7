/*
 * Wraps one JDBC connection with the quoter used to build its SQL, and gives each wrapper a number
 * that DdlSupport's log entries carry. Transaction calls pass straight to the JDBC connection, and
 * statements it prepares come back wrapped as DbStatement.
 */
package EvneVel;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A connection to a destination database: the JDBC connection, and the quoter of its SQL.
 */
public class DbConnection
{
    /**
     * Shared by all instances, so incrementAndGet gives each new wrapper a distinct id from 1
     * upward, even across threads.
     */
    private static final AtomicInteger ids = new AtomicInteger();

    private final Connection connection;
    private final SqlQuoter quoter;
    private final int id = ids.incrementAndGet();

    public DbConnection(Connection connection, SqlQuoter quoter)
    {
        this.connection = connection;
        this.quoter = quoter;
    }

    public int getConnectionId()
    {
        return id;
    }

    public SqlQuoter getQuoter()
    {
        return quoter;
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        return connection.getMetaData();
    }

    public boolean isAutoCommit() throws SQLException
    {
        return connection.getAutoCommit();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        connection.setAutoCommit(autoCommit);
    }

    public void commit() throws SQLException
    {
        connection.commit();
    }

    public void rollback() throws SQLException
    {
        connection.rollback();
    }

    public DbStatement prepare(String sql) throws SQLException
    {
        return new DbStatement(connection.prepareStatement(sql));
    }

    /**
     * Never throws: when the metadata can't be read, the exception's description stands as the
     * product name and the version is empty.
     */
    public DatabaseInfo getDatabaseInfo()
    {
        try
        {
            return new DatabaseInfo(getMetaData().getDatabaseProductName(), getMetaData().getDatabaseProductVersion());
        }
        catch(SQLException ex)
        {
            return new DatabaseInfo(StringUtil.describe(ex), "");
        }
    }

    /**
     * Closes the JDBC connection itself.
     */
    public void close() throws SQLException
    {
        connection.close();
    }
}
