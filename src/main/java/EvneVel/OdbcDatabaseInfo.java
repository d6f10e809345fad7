package EvneVel;

/**
 * The product and version of a database reached through ODBC, with the ODBC driver and the file
 * its connection string names.
 */
public class OdbcDatabaseInfo extends DatabaseInfo
{
    private final String driver;
    private final String file;

    public OdbcDatabaseInfo(String productName, String productVersion, String driver, String file)
    {
        super(productName, productVersion);
        this.driver = driver;
        this.file = file;
    }

    @Override
    public String toString()
    {
        // Appends " (driver; file)"; an absent driver or file prints as null.
        return super.toString() + " (" + driver + "; " + file + ")";
    }
}
