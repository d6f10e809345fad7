package EvneVel;

/**
 * An error raised by a script element; its code is the element's tag.
 */
public class ScriptTagException extends SourceException
{
    private final XmlNode node;

    public ScriptTagException(String tag, String message, XmlNode node)
    {
        super(tag, node != null && node.line > 0 ? message + " (line " + node.line + ")" : message);
        this.node = node;
    }

    public XmlNode getNode()
    {
        return node;
    }
}
