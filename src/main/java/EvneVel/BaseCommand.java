/*
 * Abstract command tied to a request and a JDBC driver. Subclasses supply init, passthrough and
 * execute, and getContext returns the request.
 */
package EvneVel;

/**
 * A command run on a destination for a request.
 */
abstract class BaseCommand
{
    protected UpdategramRequest request;
    protected JdbcDriverBase engine;
    /**
     * Created empty with each command, so it is never null.
     */
    protected ParameterList parameters = new ParameterList();

    protected abstract void init() throws Exception;

    protected abstract QueryResult passthrough(QueryResult result) throws Exception;

    public abstract QueryResult execute() throws Exception;

    protected UpdategramRequest getContext()
    {
        return request;
    }
}
