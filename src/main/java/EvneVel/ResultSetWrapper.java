/*
 * Wraps a JDBC ResultSet so that callers move through rows with next and read values by column
 * label. Each method passes straight to the wrapped set, which it shares with getResultSet and
 * which close ends.
 */
package EvneVel;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A JDBC result set read by column name.
 */
public class ResultSetWrapper
{
    private final ResultSet resultSet;

    public ResultSetWrapper(ResultSet resultSet)
    {
        this.resultSet = resultSet;
    }

    public ResultSet getResultSet()
    {
        return resultSet;
    }

    /**
     * Must have returned true before getString or getInt read the current row.
     */
    public boolean next() throws SQLException
    {
        return resultSet.next();
    }

    public String getString(String column) throws SQLException
    {
        return resultSet.getString(column);
    }

    /**
     * A SQL NULL comes back as 0, as ResultSet.getInt gives it.
     */
    public int getInt(String column) throws SQLException
    {
        return resultSet.getInt(column);
    }

    public void close() throws SQLException
    {
        resultSet.close();
    }
}
