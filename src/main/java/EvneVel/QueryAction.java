package EvneVel;

/**
 * A statement about to run: the statement, its plan, the connection and the arguments.
 */
public abstract class QueryAction
{
    protected QueryStatement statement;
    protected PhysicalPlan plan;
    protected XmlConnection session;
    protected Object[] arguments;
    private int timeout;

    public void prepare(QueryStatement statement, XmlConnection session, Object[] arguments, int timeout)
    {
        this.statement = statement;
        this.session = session;
        this.arguments = arguments;
        // plan is left as it was; everything else given before is replaced.
        this.timeout = timeout;
    }

    public String getCatalog()
    {
        // Needs prepare to have run; before that, session is null.
        return session.getCatalog();
    }

    public Object[] getParameters()
    {
        return arguments;
    }

    /**
     * The query timeout in seconds; 0 leaves it to the Timeout setting.
     */
    public Integer getOptions()
    {
        return Integer.valueOf(timeout);
    }
}
