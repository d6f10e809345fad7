package EvneVel;

/**
 * A statement to run on a destination, with the number of rows sent in one batch.
 */
public class StatementEntry
{
    private final SqlStatement statement;
    /**
     * The number of rows sent in one batch.
     */
    private final int batchSize;

    /**
     * The statement carries the SQL, parameters and kind.
     */
    public StatementEntry(SqlStatement statement, int batchSize)
    {
        this.statement = statement;
        this.batchSize = batchSize;
    }

    public SqlStatement getStatement()
    {
        return statement;
    }

    public int getBatchSize()
    {
        return batchSize;
    }
}
