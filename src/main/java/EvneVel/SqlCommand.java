package EvneVel;

/**
 * A parsed command: the name and table it targets, and its parameters.
 */
public abstract class SqlCommand implements SqlContext, QueryNode
{
    protected TableReference target;
    protected String name;
    protected SqlContext context;
    protected NodeList<SqlParameter> boundParameters = new NodeList<SqlParameter>();

    protected SqlCommand(SqlContext context)
    {
        this.context = context;
    }

    public String getName()
    {
        return name;
    }

    public abstract void accept(SqlVisitor visitor) throws Exception;

    /**
     * The parameters bound to values when the command was parsed.
     */
    public NodeList<SqlElement> getParameters()
    {
        NodeList<SqlElement> parameters = new NodeList<SqlElement>();
        parameters.addAll(boundParameters);
        return parameters;
    }

    @Override
    public abstract Object clone();

    /**
     * target and context are shared with the original. Only the parameter list is cloned, so
     * adding a parameter to one command leaves the other alone.
     */
    protected void copyFrom(SqlCommand original)
    {
        target = original.target;
        name = original.name;
        context = original.context;
        boundParameters = (NodeList<SqlParameter>) original.boundParameters.clone();
    }
}
