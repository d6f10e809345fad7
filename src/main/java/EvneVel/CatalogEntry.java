package EvneVel;

/**
 * A catalog of a destination database, by name, with its remarks.
 */
public class CatalogEntry
{
    private final String name;
    private final String remarks;

    public CatalogEntry(String name, String remarks)
    {
        this.name = name;
        this.remarks = remarks;
    }

    public String getName()
    {
        return name;
    }
}
