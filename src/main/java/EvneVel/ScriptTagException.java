package EvneVel;

/**
 * An error raised by a script element; its code is the element's tag.
 */
public class ScriptTagException extends SourceException
{
    public ScriptTagException(String tag, String message, XmlNode node)
    {
        super(tag, node != null && node.line > 0 ? message + " (line " + node.line + ")" : message);
    }
}
