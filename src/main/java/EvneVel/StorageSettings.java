package EvneVel;

/**
 * The settings an ExternalStorage reads: its handler's options, looked up without regard to case,
 * with the values of a multi-valued input as name#1, name#2, ...; the connection's log; and its
 * permissions (ProviderPermissions), which a store demands before it reads a local file.
 */
public class StorageSettings extends ConnectionSettings
{
    private final ConnectionOptions options;

    public StorageSettings(ConnectionOptions options)
    {
        super(null);
        this.options = options;
    }

    /**
     * The value of the setting; under AuthScheme=OAuth, the request inputs token and version are
     * the connection's OAuthAccessToken and OAuthVersion when they are not given.
     */
    @Override
    public String getProperty(String name)
    {
        String value = options.getProperty(name);
        if(value == null && StringUtil.equalsIgnoreCase(options.getProperty("AuthScheme"), "OAuth"))
        {
            if(name.equalsIgnoreCase("token"))
                return options.getProperty("OAuthAccessToken");
            if(name.equalsIgnoreCase("version"))
                return options.getProperty("OAuthVersion");
        }
        return value;
    }

    public String get(String name)
    {
        return getProperty(name);
    }

    public String getOrDefault(String name, String defaultValue)
    {
        return StringUtil.defaultIfEmpty(get(name), defaultValue);
    }

    /**
     * The value at the index (from 0) of a multi-valued input; the plain name is its first value.
     */
    public String getAt(String name, int index)
    {
        String value = get(name + "#" + (index + 1));
        return value == null && index == 0 ? get(name) : value;
    }

    public int getCount(String name)
    {
        int count = 0;
        while(get(name + "#" + (count + 1)) != null)
            count++;
        return count == 0 && get(name) != null ? 1 : count;
    }

    public String getConfigValue(String name)
    {
        return get(name);
    }

    public boolean getBoolean(String name, boolean defaultValue)
    {
        return StringUtil.toBoolean(get(name), defaultValue);
    }

    /**
     * The root of the store's nodes: none, as a node's path is the store's own.
     */
    public String getStorageId()
    {
        return "";
    }

    /**
     * The connection's log; null when it has no Logfile.
     */
    public QueryLog getQueryLog()
    {
        return StringUtil.isEmpty(get("Logfile")) ? null : new QueryLog(get("Logfile"), StringUtil.toInt(get("Verbosity"), 1));
    }

    /**
     * The settings a request is made with (CustomHeaders, Timeout, ...).
     */
    public StorageSettings getEnvironment()
    {
        return this;
    }

    /**
     * The settings OAuth signing reads (token, OAuthAccessTokenSecret, OAuthClientId, ...).
     */
    public StorageSettings getOAuthContext()
    {
        return this;
    }

    public StorageSettings getSecurityContext()
    {
        return this;
    }

    /**
     * Fails unless ProviderPermissions gives the permission the operation needs.
     */
    public void demand(String permission, String operation) throws QueryException
    {
        checkAccess(permission, operation);
    }
}
