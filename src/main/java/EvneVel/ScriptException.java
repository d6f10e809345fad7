package EvneVel;

/**
 * An error in a script: a bad element or attribute, or a failure while running it.
 */
public class ScriptException extends ScriptTagException
{
    public ScriptException(String tag, String message, XmlNode node)
    {
        super(tag, message, node);
    }
}
