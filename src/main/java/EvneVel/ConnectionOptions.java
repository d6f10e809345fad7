package EvneVel;

/**
 * The settings a storage handler reads.
 */
public class ConnectionOptions
{
    private final Configuration config;

    public ConnectionOptions(Configuration config)
    {
        this.config = config;
    }

    public String getProperty(String name)
    {
        return config == null ? null : config.get(name);
    }
}
