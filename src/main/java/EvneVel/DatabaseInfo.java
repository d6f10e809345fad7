/*
 * Holds a database's product name and version as given; toString joins them with one space, so an
 * empty version leaves a trailing space.
 */
package EvneVel;

/**
 * The product and version of a destination database.
 */
public class DatabaseInfo
{
    private final String productName;
    private final String productVersion;

    public DatabaseInfo(String productName, String productVersion)
    {
        this.productName = productName;
        this.productVersion = productVersion;
    }

    public String getProductName()
    {
        return productName;
    }

    public String getProductVersion()
    {
        return productVersion;
    }

    @Override
    public String toString()
    {
        // A null part prints as the text null.
        return productName + " " + productVersion;
    }
}
