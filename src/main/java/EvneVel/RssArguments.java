package EvneVel;

import java.util.Hashtable;

/**
 * Named arguments handed to an operation beside its input item.
 */
public class RssArguments extends Hashtable<String, String>
{
}
