package EvneVel;

import java.util.Hashtable;

/**
 * Reads a connection string into a table of normalized keys to values.
 */
public class ConfigParser
{
    public static Hashtable<String, String> parse(String s)
        throws Exception
    {
        Hashtable<String, String> result = new Hashtable<String, String>();
        ConnectionStringParser parser = new ConnectionStringParser(s);
        KeyValuePair pair;
        while((pair = parser.nextPair()) != null)
        {
            if(pair.key != null && pair.value != null)
                result.put(pair.key, pair.value);
        }
        return result;
    }

    /**
     * False once the call the output belongs to has been cancelled.
     */
    public static boolean shouldProcess(ProcessingContext output)
    {
        return !output.isCancelled();
    }

    /**
     * The log of the output's connection, or null when it has no Logfile.
     */
    public static EventLog getLog(ProcessingContext output)
    {
        return output.getLog();
    }

    public static boolean isImportEnabled(ImportContext importSession)
    {
        return !importSession.isCancelled();
    }

    /**
     * The table of that name as sys_tables lists it for the connection.
     */
    public static Table findTable(ImportContext context, String name, boolean caseSensitive) throws QueryException
    {
        for(AttributeRow row : context.getContext().getContext().collect("xmlproviderSysTables", new FeedItem()))
        {
            String table = row.getValueCount("tablename", false) > 0 ? row.getFirstValue("tablename", false) : null;
            if(table != null && (caseSensitive ? table.equals(name) : table.equalsIgnoreCase(name)))
                return new Table(row);
        }
        throw new QueryException("METADATA", "The table " + name + " does not exist.");
    }
}
