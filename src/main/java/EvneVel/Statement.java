package EvneVel;

/**
 * A parsed statement of the connection that owns it, with where it starts in the SQL text.
 */
public abstract class Statement implements QueryNode
{
    protected ConfigOwner owner;
    /**
     * Where the statement starts in the SQL text.
     */
    protected int position;

    protected Statement(ConfigOwner owner)
    {
        this.owner = owner;
    }

    public abstract void prepare(PlanContext context) throws Exception;

    @Override
    public abstract Object clone();

    /**
     * Copies only this class's fields. A subclass's clone copies its own.
     */
    protected void copyFrom(Statement original)
    {
        owner = original.owner;
        position = original.position;
    }
}
