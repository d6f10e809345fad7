package EvneVel;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The base of the writers that render the rows of a call as a response page: the columns that the
 * info of the running script declares, with their labels (attr label) and types (attr xs:type), the
 * columns the page is limited to (all of them while the filter is empty), and values in the form
 * of their type.
 */
public abstract class ResponseWriter
{
    protected boolean hasColumnList;
    protected Map columnFilter = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    protected boolean useRawNames;
    private final Vector columnList = new Vector();
    private final Map<String, String> labels = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> types = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Reads the columns of the script the context runs.
     */
    public void start(ScriptContext context) throws QueryException
    {
        // Clearing first lets one writer start again for another call without keeping the last
        // script's columns.
        columnList.clear();
        labels.clear();
        types.clear();
        ScriptMetadata script = context.getCall().script;
        // With no script there are no columns, and hasColumnList ends false.
        String[] names = script == null ? new String[0] : script.getColumnNames();
        for(int i = 0; i < names.length; i++)
        {
            columnList.add(names[i]);
            // attrs are read by the same index as the column names, so the two lists must line up.
            if(script.attrs.get(i).attr("label") != null)
                labels.put(names[i], script.attrs.get(i).attr("label"));
            if(script.attrs.get(i).attr("xs:type") != null)
                types.put(names[i], script.attrs.get(i).attr("xs:type"));
        }
        hasColumnList = names.length > 0;
    }

    public abstract void writeRow(ScriptContext context, DataItem row) throws QueryException;

    protected Vector getColumnList()
    {
        return columnList;
    }

    protected String getColumnLabel(String name)
    {
        return labels.get(name);
    }

    protected String getColumnType(String name)
    {
        return types.get(name);
    }

    /**
     * The value in the form of its type: a date-time as yyyy-MM-dd HH:mm:ss in UTC, a number in
     * plain notation. Any other value, or one that is not of its type, stays as it is.
     */
    protected String formatValue(String value, String type)
    {
        try
        {
            switch(DataTypes.getType(type))
            {
            case Types.TIMESTAMP:
                return XmlRuntime.parseDateTime(value).getValue("yyyy-MM-dd HH:mm:ss");
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.DOUBLE:
                // Trimmed first: " 1E+3 " gives "1000", and "12.50" stays "12.50".
                return new BigDecimal(value.trim()).toPlainString();
            default:
                return value;
            }
        }
        catch(QueryException | NumberFormatException ex)
        {
            // A value its type cannot parse is returned unchanged, not rejected.
            return value;
        }
    }
}
