package EvneVel;

/**
 * A ConnectionInfo seen as the ConnectionSettings of its connection: it reads and sets the info's
 * settings.
 */
public class ConnectionInfoSettings extends ConnectionSettings
{
    private final ConnectionInfo info;

    public ConnectionInfoSettings(ConnectionInfo info)
    {
        super(null);
        this.info = info;
    }

    @Override
    public String getProperty(String name)
    {
        return info.getProperty(name);
    }

    @Override
    public void set(String name, String value)
    {
        info.set(name, value);
    }

    /**
     * Gives back the wrapped info, so going from info to settings and back returns the same
     * object.
     */
    @Override
    public ConnectionInfo getConnectionInfo()
    {
        return info;
    }
}
