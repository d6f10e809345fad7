package EvneVel;

/**
 * Makes the QueryResult a command gives without running a statement of its own.
 */
public class ResultFactory
{
    private final JdbcDriverBase engine;
    private final ResultSource result;
    /**
     * 0 unless withRowCount is called.
     */
    private int rowCount;

    public ResultFactory(JdbcDriverBase engine, ResultSource result)
    {
        this.engine = engine;
        this.result = result;
    }

    public ResultFactory withRowCount(int rowCount)
    {
        this.rowCount = rowCount;
        return this;
    }

    public QueryResult build()
    {
        // Described as an UPDATE carrying the row count; no statement is run.
        return new QueryResult(new OperationDescriptor(engine.getConnection(), null, null, rowCount, null, 0, OperationType.UPDATE, null), result);
    }
}
