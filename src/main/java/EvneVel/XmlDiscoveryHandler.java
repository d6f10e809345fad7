/*
 * Collects the column list of an XML table by streaming its document through an
 * AggregatingXmlStream whose RowWriter folds each row's path-to-value map into one type code per
 * path, instead of emitting rows. Once the scan depth is reached, a thrown QueryException stops
 * the parse. Each collected path then becomes a column: it is named by the last segment of its
 * path, widened by further segments while names clash, and typed through TYPES. The writer
 * callback, add and typeOf share the types map and the rows counter, which start empty only on a
 * new instance.
 */
package EvneVel;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Finds the columns of an XML table: the paths of the values that the rows of its repeat
 * elements hold as xmlproviderGet reads them, over RowScanDepth rows. A column is
 * named by its last element or attribute name, widened with its parents' names when two columns
 * would share a name; its type is the narrowest that all its values fit.
 */
public class XmlDiscoveryHandler
{
    /**
     * The index is the type code that typeOf returns and add stores: 1 to 3 are numeric widths
     * that widen to the larger, and 5 is the fallback for mixed kinds and for paths whose values
     * were all empty.
     */
    private static final String[] TYPES = {"bool", "int", "long", "double", "datetime", "string"};

    /**
     * LinkedHashMap keeps paths in the order they were first added, which is the order the columns
     * are added in.
     */
    private final Map<String, Integer> types = new LinkedHashMap<String, Integer>();
    private final Vector<String> excluded = new Vector<String>();
    /**
     * Rows to scan; zero or less means no limit, because ++rows starts at 1 and never equals it.
     */
    private int depth;
    private int rows = 0;

    /**
     * Reads the rows of the repeat elements as xmlproviderGet reads them, keeping the paths of
     * their values as the columns.
     */
    public void discover(ImportContext session, PropertyBag settings) throws QueryException
    {
        Vector<String> repeats = new Vector<String>();
        // Blank entries are skipped, so a list of only blank paths fails the same way as an empty
        // one.
        for(int i = 0; i < settings.count("repeatelement"); i++)
            if(!StringUtil.isEmpty(settings.getAt("repeatelement", i)))
                repeats.add(settings.getAt("repeatelement", i));
        if(repeats.isEmpty())
            throw new QueryException("METADATA", "Unable to identify table.  Ensure that the table name and XPath are set correctly.");
        // The rowscandepth setting overrides the RowScanDepth property, with 100 as the default.
        depth = StringUtil.toInt(StringUtil.defaultIfEmpty(settings.get("rowscandepth"), session.getProperty("RowScanDepth")), 100);
        boolean attributes = StringUtil.toBoolean(session.getProperty("PushAttributes"), true);
        for(int i = 0; i < settings.count("excludecolumnpaths"); i++)
            excluded.add(settings.getAt("excludecolumnpaths", i));
        String uri = settings.getAt("uri", 0);
        RowWriter writer = new RowWriter(null, repeats.toArray(new String[0]), settings.get("parenttablepath"), null)
        {
            @Override
            protected void writeRow(Map<String, String> row) throws QueryException
            {
                for(Map.Entry<String, String> value : row.entrySet())
                    if(!isExcluded(value.getKey(), excluded))
                        add(types, value.getKey(), value.getValue() == null ? "" : value.getValue().trim());
                // With depth 100, the 100th row throws; the catch below recognises this case
                // because rows has then reached depth.
                if(++rows == depth)
                    throw new QueryException("METADATA", "RowScanDepth");
            }
        };
        AggregatingXmlStream stream = new AggregatingXmlStream(new QueryContext(writer, attributes));
        stream.setIndexLimit(StringUtil.toInt(session.getProperty("FlattenArrays"), 0));
        try(InputStream in = Protocol.open(uri, new ConnectionOptions(session.getContext().getContext().owner == null ? null : session.getContext().getContext().owner.getConfiguration())))
        {
            stream.parse(in, uri);
            stream.finish();
        }
        catch(QueryException ex)
        {
            // Only the depth stop is swallowed; any earlier QueryException, or any QueryException
            // when there is no limit, propagates.
            if(depth <= 0 || rows < depth)
                throw ex;
        }
        catch(Exception ex)
        {
            throw new QueryException("METADATA", "The XML document " + uri + " could not be read: " + StringUtil.describe(ex));
        }
        Vector<String> paths = new Vector<String>(types.keySet());
        Vector<String> names = new Vector<String>();
        for(String p : paths)
            names.add(lastName(p, 1));
        // Example: /a/id and /b/id both give id; in pass 2 they become a_id and b_id, and pass 3
        // finds no clash and stops. Names still identical after 63 segments stay duplicated.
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
            // A type of -1 means only empty values were seen, which maps to string.
            int type = types.get(paths.get(i));
            column.set("DataType", TYPES[type < 0 ? 5 : type]);
            column.set("xPath", paths.get(i));
            column.set("readonly", "false");
            session.addColumn(column);
        }
    }

    /**
     * Matches the excluded path itself and anything under it by child, attribute or index: /a/b
     * excludes /a/b/c, /a/b@id and /a/b[2], but not /a/bc.
     */
    private static boolean isExcluded(String path, Vector<String> excluded)
    {
        for(String e : excluded)
            if(path.equals(e) || path.startsWith(e + "/") || path.startsWith(e + "@") || path.startsWith(e + "["))
                return true;
        return false;
    }

    /**
     * The last count names of the path, joined by _.
     */
    private static String lastName(String path, int count)
    {
        // Drops the leading slash and splits on / and @, so /a/b@id gives a, b, id; a count of 2
        // yields b_id, and a count beyond the length yields the whole path.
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
        // An empty value (-1) never changes a known type, and any real type replaces -1. Int
        // followed by double widens to max(1,3)=3; bool followed by int, or int followed by
        // datetime, becomes 5.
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
        // Order matters: "1" tests as int, "3000000000" fails int but passes long, "1.5" reaches
        // double, and only non-numeric text is tried as a datetime.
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
            XmlRuntime.parseDateTime(value);
            return 4;
        }
        catch(QueryException ex)
        {
        }
        return 5;
    }
}
