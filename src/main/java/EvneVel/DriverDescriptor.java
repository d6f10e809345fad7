package EvneVel;

/**
 * Names the JDBC driver class of a kind of destination database.
 */
public interface DriverDescriptor
{
    String getDriverClassName();

    DriverDescriptor newInstance();

    /**
     * Loads the driver class, which registers it with DriverManager.
     */
    void load() throws QueryException;
}
