/*
 * Parses XML text into a DOM, keeps its root element, and moves a selected element around it with
 * slash-separated paths. find resolves a path step by step: the first step is tested against the
 * root alone, each later step against the element children of the previous match, and the first
 * child that matches in document order wins. select moves the selection; nodeCount, the attribute
 * accessors and text all read the current selection.
 */
package EvneVel;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML document and a selected element in it, reached by a path such as
 * /samlp:Response/Assertion/[2]: a step with a prefix matches an element's name as written, one
 * without a prefix matches its name after any prefix, and [n] is the n-th child element.
 */
public class XmlXPath
{
    /**
     * Root element of the last load, or null when no XML was given.
     */
    private Element document;
    private Element selected;

    /**
     * Loads the XML when it is given.
     */
    public XmlXPath(String xml) throws QueryException
    {
        // With null XML the document stays null and every path is not found.
        if(xml != null)
            load(xml);
    }

    public void load(String xml) throws QueryException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE declaration makes parsing fail.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            selected = document;
        }
        catch(Exception ex)
        {
            // Any parse failure becomes a QueryException of the CORE category carrying the cause.
            throw new QueryException(ErrorCategory.CORE.name(), "The XML could not be read: " + StringUtil.describe(ex), ex);
        }
    }

    public boolean hasPath(String path)
    {
        return find(path) != null;
    }

    public void select(String path) throws QueryException
    {
        Element found = find(path);
        if(found == null)
            throw new QueryException(ErrorCategory.CORE.name(), "The XPath " + path + " is not found.");
        // Reached only on success; a path that is not found leaves the selection where it was.
        selected = found;
    }

    /**
     * The number of child elements of the selected element.
     */
    public int nodeCount()
    {
        return children(selected).size();
    }

    public int attributeCount()
    {
        return selected.getAttributes().getLength();
    }

    public String attributeName(int index)
    {
        return selected.getAttributes().item(index).getNodeName();
    }

    public String attributeValue(int index)
    {
        return selected.getAttributes().item(index).getNodeValue();
    }

    public String text()
    {
        // Joins the text of all descendants and trims only the ends.
        return selected.getTextContent().trim();
    }

    private Element find(String path)
    {
        Element at = null;
        // For /samlp:Response/Assertion/[2], the root named samlp:Response matches; then a child
        // named saml:Assertion matches Assertion by its suffix; then [2] takes that element's
        // second child element. If the split yields no steps, null is returned.
        for(String step : StringUtil.split(path, true, "/", true))
        {
            Vector<Element> candidates = new Vector<Element>();
            if(at == null && document != null)
                candidates.add(document);
            else if(at != null)
                candidates = children(at);
            at = null;
            if(step.startsWith("["))
            {
                // [n] is 1-based; an index that is not a number reads as 0, and 0 or past the end
                // gives null.
                int n = StringUtil.toInt(step.substring(1, step.length() - 1), 0);
                at = n > 0 && n <= candidates.size() ? candidates.get(n - 1) : null;
            }
            else
                for(Element e : candidates)
                    if(e.getNodeName().equals(step) || (step.indexOf(':') < 0 && e.getNodeName().endsWith(":" + step)))
                    {
                        at = e;
                        break;
                    }
            if(at == null)
                return null;
        }
        return at;
    }

    private static Vector<Element> children(Element parent)
    {
        Vector<Element> result = new Vector<Element>();
        // Only element nodes count; text, comment and other nodes are skipped.
        for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if(n instanceof Element)
                result.add((Element) n);
        return result;
    }
}
