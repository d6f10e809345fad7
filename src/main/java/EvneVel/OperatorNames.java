package EvneVel;

/**
 * ComponentName under the name conditions use.
 */
public class OperatorNames extends ComponentName
{
    public OperatorNames(String... aliases)
    {
        super(aliases);
    }

    /**
     * Gives exactly what resolve gives for the node.
     */
    public String match(XmlNode node) throws ScriptException
    {
        return resolve(node);
    }
}
