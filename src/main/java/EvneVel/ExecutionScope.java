package EvneVel;

/**
 * The connection a statement is executed in.
 */
public class ExecutionScope
{
    /**
     * Final, so a scope stays bound to the connection it was made with.
     */
    public final XmlConnection connection;

    public ExecutionScope(XmlConnection connection)
    {
        this.connection = connection;
    }
}
