package EvneVel;

/**
 * A command run on a destination for a request: init, execute, then passthrough of the result.
 */
abstract class BaseCommand
{
    protected UpdategramRequest request;
    protected JdbcDriverBase engine;
    protected ParameterList parameters = new ParameterList();

    public QueryResult run(UpdategramRequest request, JdbcDriverBase engine) throws Exception
    {
        this.request = request;
        this.engine = engine;
        init();
        return passthrough(execute());
    }

    protected abstract void init() throws Exception;

    protected abstract QueryResult passthrough(QueryResult result) throws Exception;

    public abstract QueryResult execute() throws Exception;

    protected UpdategramRequest getContext()
    {
        return request;
    }
}
