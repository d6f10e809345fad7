package EvneVel;

import java.util.Vector;

/**
 * XmlNode made the way tree entries make one: with no declaration, and no index among its
 * siblings.
 */
public class ElementNode extends XmlNode
{
    public ElementNode(ElementNode parent, String xmlns, String localName, String prefix, String path, Vector attributes, Vector entities, int line, int endLine)
    {
        // This constructor takes xmlns before localName, while the superclass takes localName,
        // prefix, then xmlns. The null and -1 mean no declaration and no sibling index.
        super(parent, localName, prefix, xmlns, path, attributes, entities, line, endLine, null, -1);
    }
}
