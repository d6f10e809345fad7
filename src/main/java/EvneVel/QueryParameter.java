package EvneVel;

/**
 * Parameter under the name query callers use.
 */
public class QueryParameter extends Parameter
{
    public QueryParameter(String name, Object value)
    {
        // Adds nothing to Parameter; name and value pass straight through.
        super(name, value);
    }
}
