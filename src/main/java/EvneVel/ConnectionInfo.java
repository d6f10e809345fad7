package EvneVel;

/**
 * ConnectionSettings under the name some callers use for the connection an operation runs on; made
 * from other settings (a store's), it reads and sets theirs.
 */
public class ConnectionInfo extends ConnectionSettings implements ProviderContext
{
    private final ConnectionSettings source;

    public ConnectionInfo(Configuration config)
    {
        super(config);
        source = null;
    }

    public ConnectionInfo(ConnectionSettings source)
    {
        super(null);
        this.source = source;
    }

    @Override
    public String getProperty(String name)
    {
        return source == null ? super.getProperty(name) : source.getProperty(name);
    }

    @Override
    public void set(String name, String value)
    {
        if(source == null)
            super.set(name, value);
        else
            source.set(name, value);
    }

    @Override
    public Settings getSettings()
    {
        return source == null ? super.getSettings() : source.getSettings();
    }

    @Override
    public ConnectionInfo getConnectionInfo()
    {
        return this;
    }

    @Override
    public QueryLog getHttpClient()
    {
        return getQueryLog();
    }
}
