/*
 * Holds one parsed statement and a statement count, both set once in the constructor and returned
 * as given.
 */
package EvneVel;

/**
 * The statements of one query text.
 */
public class Query
{
    private final QueryStatement statement;
    private final int count;

    public Query(QueryStatement statement, int count)
    {
        this.statement = statement;
        this.count = count;
    }

    public QueryStatement getStatement()
    {
        return statement;
    }

    public int getStatementCount()
    {
        return count;
    }
}
