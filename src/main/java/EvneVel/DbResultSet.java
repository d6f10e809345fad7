package EvneVel;

/**
 * ResultSetWrapper under the name OperationDescriptor uses.
 */
public class DbResultSet extends ResultSetWrapper
{
    public DbResultSet(java.sql.ResultSet resultSet)
    {
        // This adds nothing, so it behaves as ResultSetWrapper does.
        super(resultSet);
    }
}
