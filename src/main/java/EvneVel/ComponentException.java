package EvneVel;

/**
 * A script component placed or named wrongly.
 */
public class ComponentException extends ScriptException
{
    /**
     * node may be null, as ComponentValidator passes when no element is at hand.
     */
    public ComponentException(String name, String message, XmlNode node)
    {
        super(name, message, node);
    }
}
