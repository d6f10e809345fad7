package EvneVel;

/**
 * The permission a read of a path needs from the connection's ProviderPermissions: diskio for a
 * local path, none for others.
 */
public class AccessCheck
{
    private final String permission;
    private final ConnectionSettings settings;

    private AccessCheck(String permission, ConnectionSettings settings)
    {
        this.permission = permission;
        this.settings = settings;
    }

    public static AccessCheck forPath(String path, ConnectionSettings settings) throws QueryException
    {
        // The connection's URI decides the protocol when it is set. The path decides only when the
        // URI is empty.
        return new AccessCheck(Protocol.forUri(StringUtil.defaultIfEmpty(settings.getProperty("URI"), path)) == LocalFileProtocol.INSTANCE ? "diskio" : null, settings);
    }

    public void check(String path) throws QueryException
    {
        // A null permission means the read needs no check.
        if(permission != null)
            settings.checkAccess(permission, "Reading " + path);
    }
}
