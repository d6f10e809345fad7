package EvneVel;

import java.sql.SQLException;

/**
 * What a statement run on a destination gave: the rows it changed, and the rows of a query.
 */
public class QueryResult
{
    private final OperationDescriptor operation;
    private final ResultSource result;

    public QueryResult(OperationDescriptor operation, ResultSource result)
    {
        this.operation = operation;
        this.result = result;
    }

    public int getRowCount()
    {
        // The count comes from the operation, not from the rows of the result.
        return operation.getCount();
    }

    public ResultSource getResult()
    {
        return result;
    }

    public void close() throws SQLException
    {
        // Closing is skipped when no statement is held, so any result can be closed.
        if(operation.getStatement() != null)
            operation.getStatement().close();
    }
}
