package EvneVel;

import java.util.Hashtable;

/**
 * The arguments of a call, as the engine takes them.
 */
public class ArgumentList extends Hashtable<String, String>
{
    public ArgumentList(RssArguments arguments)
    {
        if(arguments != null)
            putAll(arguments);
    }
}
