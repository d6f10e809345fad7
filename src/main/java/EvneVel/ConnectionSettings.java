package EvneVel;

/**
 * The settings of a connection as its operations read them, without regard to case: its
 * properties and Location, its log, the permissions its ProviderPermissions gives (All, or a
 * comma-separated list such as diskio), and copies of its settings for a storage handler.
 */
public class ConnectionSettings
{
    protected final Configuration config;

    public ConnectionSettings(Configuration config)
    {
        this.config = config;
    }

    public String getProperty(String name)
    {
        return config == null ? null : config.get(name);
    }

    public String get(String name)
    {
        return getProperty(name);
    }

    /**
     * Sets the value of the name (null removes it) for the life of the connection, as the
     * credential cache (_accesskey, _expires, ...) is kept.
     */
    public void set(String name, String value)
    {
        // Silently ignored without a configuration; subclasses that forward elsewhere override it.
        if(config != null)
            config.set(name, value);
    }

    public boolean getBoolean(String name, boolean defaultValue)
    {
        return StringUtil.toBoolean(get(name), defaultValue);
    }

    /**
     * The connection as a ConnectionInfo: a view of these settings.
     */
    public ConnectionInfo getConnectionInfo()
    {
        return new ConnectionInfo(this);
    }

    /**
     * The connection's log as a store writes to it; null when it has no Logfile.
     */
    public QueryLog getQueryLog()
    {
        // A new log for each call; Verbosity defaults to 1.
        return StringUtil.isEmpty(get("Logfile")) ? null : new QueryLog(get("Logfile"), StringUtil.toInt(get("Verbosity"), 1));
    }

    public String getLocation()
    {
        return getProperty("Location");
    }

    public Logger getLogger()
    {
        return new Logger(getProperty("Logfile"), StringUtil.toInt(getProperty("Verbosity"), 1));
    }

    /**
     * Fails unless ProviderPermissions gives the permission that the operation (a procedure, or a
     * read of a path) needs; the use is logged.
     */
    public void checkAccess(String permission, String operation) throws QueryException
    {
        // Unset or empty ProviderPermissions means All; entries match ignoring case, and the first
        // that grants access ends the search.
        for(String granted : StringUtil.split(StringUtil.defaultIfEmpty(getProperty("ProviderPermissions"), "All"), true, ","))
        {
            if(granted.equalsIgnoreCase("All") || granted.equalsIgnoreCase(permission))
            {
                getLogger().log(3, operation + " uses the " + permission + " permission.", null);
                return;
            }
        }
        throw ErrorFactory.create(ErrorCategory.CORE, "{0} needs the {1} permission, which ProviderPermissions does not give.", operation, permission);
    }

    public void trackUsage(String permission, String operation) throws QueryException
    {
        checkAccess(permission, operation);
    }

    public Settings createSettings()
    {
        return new Settings();
    }

    /**
     * A copy of the connection's settings.
     */
    public Settings getSettings()
    {
        Settings settings = new Settings();
        // Names come from the owner's map, where they are normalized; each value is read back
        // through the case-insensitive configuration, so a name it lacks gets null.
        if(config != null && config.getOwner() != null && config.getOwner().getSettings() != null)
            for(String name : config.getOwner().getSettings().keySet())
                settings.set(name, getProperty(name));
        return settings;
    }
}
