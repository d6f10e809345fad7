package EvneVel;

/**
 * What a destination driver is made for: the JDBC driver class, the connection string, the folder
 * a file based destination's relative file is taken in, and the log.
 */
public class DriverMetadata
{
    private final String driverClass;
    private final String connectionString;
    private final String location;
    private final EventLog log;

    /**
     * The values are held as given; none is checked or defaulted.
     */
    public DriverMetadata(String driverClass, String connectionString, String location, EventLog log)
    {
        this.driverClass = driverClass;
        this.connectionString = connectionString;
        this.location = location;
        this.log = log;
    }

    public String getDriverClass()
    {
        return driverClass;
    }

    public String getConnectionString()
    {
        return connectionString;
    }

    public String getLocation()
    {
        return location;
    }

    public EventLog getLog()
    {
        return log;
    }
}
