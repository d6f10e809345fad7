package EvneVel;

/**
 * ConnectionSettings under the name some callers use for the connection an operation runs on.
 */
public class ConnectionInfo extends ConnectionSettings
{
    public ConnectionInfo(Configuration config)
    {
        super(config);
    }
}
