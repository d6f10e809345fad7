/*
 * Builds a tree of script elements from XML text with a SAX parser that is not namespace aware, so
 * a prefix such as rsb: is split off by hand. Each element records the line the locator reports
 * and is appended to its parent as it is built. Parse returns the first element started, the
 * document's root.
 */
package EvneVel;

import java.io.StringReader;
import java.util.Locale;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An element of a parsed script: an XmlNode with its kind (the local name in lower case) and the
 * line it starts at. Scripts are parsed without namespace awareness, so rsb:, api: and arc:
 * elements are matched by their local name.
 */
public class Node extends XmlNode
{
    public Object location;

    public Node(Node parent, String qname, Vector attributes, int line, int index)
    {
        // For rsb:set the local name is set and the prefix rsb; a name without a colon keeps its
        // whole text and gets an empty prefix. The parent's path becomes this element's base path.
        super(parent, qname.substring(qname.indexOf(':') + 1), qname.indexOf(':') > 0 ? qname.substring(0, qname.indexOf(':')) : "",
                "", parent == null ? "" : parent.getPath(), attributes, new Vector(), line, line, null, index);
        this.location = Integer.valueOf(line);
        if(parent != null)
            parent.appendChild(this);
    }

    public String getKind()
    {
        // Locale.ROOT keeps the lower-casing the same whatever the default locale is.
        return getLocalName().toLowerCase(Locale.ROOT);
    }

    @Override
    public Node getParent()
    {
        return (Node) super.getParent();
    }

    /**
     * The value of the attribute with this local name, or null.
     */
    public String attr(String name)
    {
        for(int i = 0; i < attributes.size(); i++)
        {
            XmlAttribute a = (XmlAttribute) attributes.get(i);
            // Both the name and the key are compared without regard to case, and the first match
            // wins.
            if(a.getName().equalsIgnoreCase(name) || a.getKey().equalsIgnoreCase(name))
                return a.getValue();
        }
        return null;
    }

    /**
     * Parses script text into its root element.
     */
    public static Node parse(String text, String source) throws QueryException
    {
        // A one-element array lets the anonymous handler set the root, since it can only capture
        // effectively final locals.
        final Node[] root = new Node[1];
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.newSAXParser().parse(new InputSource(new StringReader(text)), new DefaultHandler()
            {
                private Locator locator;
                private Node current;

                @Override
                public void setDocumentLocator(Locator locator)
                {
                    this.locator = locator;
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts)
                {
                    Vector list = new Vector();
                    for(int i = 0; i < atts.getLength(); i++)
                        list.add(new XmlAttribute(atts.getQName(i), atts.getValue(i)));
                    int line = locator == null ? 0 : locator.getLineNumber();
                    // The index is the parent's child count taken before this node is appended to
                    // it.
                    current = new Node(current, qName, list, line, current == null ? 0 : current.getChildCount());
                    if(root[0] == null)
                        root[0] = current;
                }

                @Override
                public void endElement(String uri, String localName, String qName)
                {
                    // Closing a tag moves back to the parent, so text after a child lands in the
                    // enclosing element.
                    current = current.getParent();
                }

                @Override
                public void characters(char[] ch, int start, int length)
                {
                    if(current != null)
                        current.text.append(ch, start, length);
                }
            });
        }
        catch(Exception ex)
        {
            // Any parser failure, such as malformed text, becomes a script QueryException naming
            // the source.
            throw new QueryException("rsb:script", "The script " + source + " could not be parsed: " + StringUtil.describe(ex));
        }
        return root[0];
    }
}
