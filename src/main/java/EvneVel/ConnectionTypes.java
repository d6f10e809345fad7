package EvneVel;

/**
 * Reads a ConnectionType setting as the kind of storage it names; an empty one is Local.
 */
public class ConnectionTypes
{
    public static final ConnectionType LOCAL = ConnectionType.LOCAL;
    public static final ConnectionType REMOTE = ConnectionType.REMOTE;

    public static ConnectionType parse(String type)
    {
        // An empty setting reads as Local, surrounding spaces are dropped, and names match in any
        // case.
        String name = StringUtil.defaultIfEmpty(type, "Local").trim();
        if(name.equalsIgnoreCase("Local"))
            return LOCAL;
        if(name.equalsIgnoreCase("HTTP") || name.equalsIgnoreCase("HTTPS"))
            return ConnectionType.WEB;
        // Any other name, even an unknown one, is REMOTE.
        return REMOTE;
    }
}
