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
}
