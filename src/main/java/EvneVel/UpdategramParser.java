/*
 * Parses the whole document in the constructor into SyncBlocks, one for each sync element read.
 * Each block holds SyncItems: a table name with a before field list, an after field list, or both.
 * The constructor finds the sync elements and walks their before and after children in document
 * order. pair matches rows and fields reads their columns. The results are held in a list, and
 * getSyncBlocks copies it out.
 */
package EvneVel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an updategram: each sync element holds before and after elements whose child elements are
 * rows (the element names the table, its attributes and text-only children the columns). A before
 * and an after row pair by their updg:id, else by position; updg: attributes are the
 * updategram's own. Element prefixes are ignored.
 */
public class UpdategramParser
{
    private final List<SyncBlock> blocks = new ArrayList<SyncBlock>();

    public UpdategramParser(String xml) throws Exception
    {
        Element root;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this parser feature on, any document that carries a DOCTYPE declaration fails
            // to parse, so no DTD or entity declarations are read.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        }
        catch(Exception ex)
        {
            // Any parse failure, including a refused DOCTYPE, becomes a statement error that
            // carries the parser's message.
            throw RssErrors.create(ErrorCategory.STMT, "The updategram is not well-formed XML: {0}", StringUtil.describe(ex));
        }
        List<Element> syncs = new ArrayList<Element>();
        // Either the root is the sync element, or only the root's direct children named sync are
        // read; sync elements nested deeper are not looked at.
        if(localName(root).equals("sync"))
            syncs.add(root);
        else
            for(Element e : children(root))
                if(localName(e).equals("sync"))
                    syncs.add(e);
        for(Element sync : syncs)
        {
            List<SyncItem> items = new ArrayList<SyncItem>();
            List<Element> before = null;
            // A before list is held until the next after. An after with no pending before pairs
            // against an empty list, so its rows become items with no before fields. A second
            // before before any after replaces the first.
            for(Element part : children(sync))
            {
                if(localName(part).equals("before"))
                    before = children(part);
                else if(localName(part).equals("after"))
                {
                    pair(before == null ? new ArrayList<Element>() : before, children(part), items);
                    before = null;
                }
            }
            // A before left with no following after pairs against an empty list, giving items with
            // no after fields.
            if(before != null)
                pair(before, new ArrayList<Element>(), items);
            // Every sync element yields a block, even one with no rows.
            blocks.add(new SyncBlock(items));
        }
    }

    public SyncBlock[] getSyncBlocks()
    {
        // A fresh array on each call, so callers cannot change the parser's list.
        return blocks.toArray(new SyncBlock[0]);
    }

    /**
     * A before row with updg:id takes the unmatched after row that has the same updg:id. One
     * without takes the unmatched after row at its own index in the after list. Example: before [A
     * id=1, B] and after [X id=1, Y]: A pairs with X by id, and B (index 1) pairs with Y (index
     * 1). If several candidates match, the loop keeps the last one. A matched row leaves the
     * unmatched list; when none matched, remove(null) changes nothing. Rows still unmatched at the
     * end become items with no before fields. The item's table name comes from the before row.
     */
    private static void pair(List<Element> before, List<Element> after, List<SyncItem> items)
    {
        List<Element> unmatched = new ArrayList<Element>(after);
        for(int i = 0; i < before.size(); i++)
        {
            Element b = before.get(i);
            Element a = null;
            String id = attribute(b, "id");
            for(Element candidate : unmatched)
                if(id != null ? id.equals(attribute(candidate, "id")) : after.indexOf(candidate) == i)
                    a = candidate;
            unmatched.remove(a);
            items.add(new SyncItem(localName(b), fields(b), a == null ? null : fields(a)));
        }
        for(Element a : unmatched)
            items.add(new SyncItem(localName(a), null, fields(a)));
    }

    /**
     * The row's columns: its attributes but the updategram's own, then its text-only children.
     */
    private static List<SyncField> fields(Element row)
    {
        // LinkedHashMap keeps document order. A child element named like an attribute overwrites
        // that attribute's value but keeps its position.
        Map<String, String> values = new LinkedHashMap<String, String>();
        NamedNodeMap attributes = row.getAttributes();
        for(int i = 0; i < attributes.getLength(); i++)
        {
            Node a = attributes.item(i);
            // Namespace declarations and attributes are left out by the literal prefix text xmlns
            // or updg: of their names.
            if(!a.getNodeName().startsWith("xmlns") && !a.getNodeName().startsWith("updg:"))
                values.put(a.getNodeName(), a.getNodeValue());
        }
        for(Element child : children(row))
            if(children(child).isEmpty())
                values.put(localName(child), child.getTextContent());
        List<SyncField> fields = new ArrayList<SyncField>();
        for(Map.Entry<String, String> e : values.entrySet())
            fields.add(new SyncField(e.getKey(), null, e.getValue()));
        return fields;
    }

    private static String attribute(Element e, String localName)
    {
        // Matched on the literal qualified name, for example updg:id; null when the row has no
        // such attribute.
        NamedNodeMap attributes = e.getAttributes();
        for(int i = 0; i < attributes.getLength(); i++)
            if(attributes.item(i).getNodeName().equals("updg:" + localName))
                return attributes.item(i).getNodeValue();
        return null;
    }

    private static String localName(Element e)
    {
        // The text after the first colon, or the whole tag name when there is none, since indexOf
        // gives -1 and -1 + 1 is 0. For example, updg:sync gives sync.
        return e.getTagName().substring(e.getTagName().indexOf(':') + 1);
    }

    private static List<Element> children(Element e)
    {
        List<Element> result = new ArrayList<Element>();
        // Only element children, in document order; text and comment nodes are skipped.
        for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if(n instanceof Element)
                result.add((Element) n);
        return result;
    }
}
