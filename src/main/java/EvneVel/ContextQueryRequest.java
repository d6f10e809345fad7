package EvneVel;

/**
 * A query asked for in an execution context.
 */
public class ContextQueryRequest implements QueryRequest
{
    /**
     * The context is kept with the query, but no getter here returns it.
     */
    private final ExecutionContext context;
    private final Query query;

    public ContextQueryRequest(ExecutionContext context, Query query)
    {
        this.context = context;
        this.query = query;
    }

    @Override
    public Query getQuery()
    {
        return query;
    }
}
