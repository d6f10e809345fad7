package EvneVel;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Finds the columns of an XML table: every element without child elements below a repeat
 * element, and its attributes when PushAttributes is on, over RowScanDepth rows. A column is
 * named by its last element or attribute name, widened with its parents' names when two columns
 * would share a name; its type is the narrowest that all its values fit.
 */
public class XmlDiscoveryHandler
{
    private static final String[] TYPES = {"bool", "int", "long", "double", "datetime", "string"};

    public void discover(ImportContext session, PropertyBag settings) throws QueryException
    {
        String row = null;
        for(int i = 0; i < settings.count("repeatelement"); i++)
            if(row == null || settings.getAt("repeatelement", i).length() < row.length())
                row = settings.getAt("repeatelement", i);
        if(StringUtil.isEmpty(row))
            throw new QueryException("METADATA", "Unable to identify table.  Ensure that the table name and XPath are set correctly.");
        int depth = StringUtil.toInt(StringUtil.defaultIfEmpty(settings.get("rowscandepth"), session.getProperty("RowScanDepth")), 100);
        boolean attributes = StringUtil.toBoolean(session.getProperty("PushAttributes"), true);
        Vector<String> excluded = new Vector<String>();
        for(int i = 0; i < settings.count("excludecolumnpaths"); i++)
            excluded.add(settings.getAt("excludecolumnpaths", i));
        Map<String, Integer> types = new LinkedHashMap<String, Integer>();
        String uri = settings.getAt("uri", 0);
        XMLStreamReader reader = null;
        try(InputStream in = Protocol.open(uri, new ConnectionOptions(session.getContext().getContext().owner == null ? null : session.getContext().getContext().owner.getConfiguration())))
        {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
            reader = factory.createXMLStreamReader(in);
            StringBuilder path = new StringBuilder();
            Vector<Boolean> hasChildren = new Vector<Boolean>();
            StringBuilder text = new StringBuilder();
            int rows = 0;
            while(reader.hasNext() && (depth <= 0 || rows < depth || !path.toString().startsWith(row)))
            {
                int event = reader.next();
                if(event == XMLStreamConstants.START_ELEMENT)
                {
                    if(!hasChildren.isEmpty())
                        hasChildren.set(hasChildren.size() - 1, true);
                    path.append('/').append(reader.getLocalName());
                    hasChildren.add(false);
                    text.setLength(0);
                    String p = path.toString();
                    if(attributes && p.startsWith(row) && !isExcluded(p, excluded))
                        for(int i = 0; i < reader.getAttributeCount(); i++)
                            add(types, p + "@" + reader.getAttributeLocalName(i), reader.getAttributeValue(i));
                }
                else if(event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA)
                    text.append(reader.getText());
                else if(event == XMLStreamConstants.END_ELEMENT)
                {
                    String p = path.toString();
                    if(p.equals(row))
                        rows++;
                    else if(p.startsWith(row + "/") && !hasChildren.lastElement() && !isExcluded(p, excluded))
                        add(types, p, text.toString().trim());
                    hasChildren.remove(hasChildren.size() - 1);
                    path.setLength(path.lastIndexOf("/"));
                    text.setLength(0);
                }
            }
        }
        catch(QueryException ex)
        {
            throw ex;
        }
        catch(Exception ex)
        {
            throw new QueryException("METADATA", "The XML document " + uri + " could not be read: " + StringUtil.describe(ex));
        }
        finally
        {
            try
            {
                if(reader != null)
                    reader.close();
            }
            catch(Exception ex)
            {
            }
        }
        Vector<String> paths = new Vector<String>(types.keySet());
        Vector<String> names = new Vector<String>();
        for(String p : paths)
            names.add(lastName(p, 1));
        for(int widen = 2; widen < 64; widen++)
        {
            boolean clash = false;
            for(int i = 0; i < paths.size(); i++)
                if(names.indexOf(names.get(i)) != names.lastIndexOf(names.get(i)))
                {
                    clash = true;
                    for(int j = 0; j < paths.size(); j++)
                        if(names.get(j).equals(names.get(i)) && j != i)
                            names.set(j, lastName(paths.get(j), widen));
                    names.set(i, lastName(paths.get(i), widen));
                }
            if(!clash)
                break;
        }
        for(int i = 0; i < paths.size(); i++)
        {
            PropertyBag column = new PropertyBag();
            column.set("ColumnName", names.get(i));
            int type = types.get(paths.get(i));
            column.set("DataType", TYPES[type < 0 ? 5 : type]);
            column.set("xPath", paths.get(i));
            column.set("readonly", "false");
            session.addColumn(column);
        }
    }

    private static boolean isExcluded(String path, Vector<String> excluded)
    {
        for(String e : excluded)
            if(path.equals(e) || path.startsWith(e + "/") || path.startsWith(e + "@"))
                return true;
        return false;
    }

    /**
     * The last count names of the path, joined by _.
     */
    private static String lastName(String path, int count)
    {
        String[] parts = path.substring(1).split("[/@]");
        StringBuilder name = new StringBuilder();
        for(int i = Math.max(0, parts.length - count); i < parts.length; i++)
            name.append(name.length() > 0 ? "_" : "").append(parts[i]);
        return name.toString();
    }

    private static void add(Map<String, Integer> types, String path, String value)
    {
        int type = typeOf(value);
        Integer known = types.get(path);
        if(known == null || known < 0 || known == type)
            types.put(path, type < 0 && known != null ? known : type);
        else if(type >= 0)
            types.put(path, known >= 1 && known <= 3 && type >= 1 && type <= 3 ? Math.max(known, type) : 5);
    }

    /**
     * The index in TYPES of the narrowest type the value fits; -1 for an empty value, which fits
     * any. Values of different kinds make a string column; int, long and double widen.
     */
    private static int typeOf(String value)
    {
        if(value.length() == 0)
            return -1;
        if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
            return 0;
        try
        {
            Integer.parseInt(value);
            return 1;
        }
        catch(NumberFormatException ex)
        {
        }
        try
        {
            Long.parseLong(value);
            return 2;
        }
        catch(NumberFormatException ex)
        {
        }
        try
        {
            Double.parseDouble(value);
            return 3;
        }
        catch(NumberFormatException ex)
        {
        }
        try
        {
            java.time.LocalDate.parse(value.length() > 10 ? value.substring(0, 10) : value);
            return 4;
        }
        catch(RuntimeException ex)
        {
        }
        return 5;
    }
}
