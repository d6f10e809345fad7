package EvneVel;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared statement of a destination connection.
 */
public class DbStatement
{
    private final PreparedStatement statement;

    public DbStatement(PreparedStatement statement)
    {
        this.statement = statement;
    }

    public PreparedStatement getStatement()
    {
        return statement;
    }

    /**
     * Sets the parameters to the values, in order; null values as SQL NULL.
     */
    public void bind(Object[] values) throws SQLException
    {
        // JDBC parameters are 1-based, so values[0] binds to parameter 1; a null array binds
        // nothing.
        for(int i = 0; values != null && i < values.length; i++)
            statement.setObject(i + 1, values[i]);
    }

    public void close() throws SQLException
    {
        statement.close();
    }
}
