package EvneVel;

/**
 * The name of an operation.
 */
public class RssName
{
    /**
     * Returned as given by toString; null when constructed with null.
     */
    private final String name;

    public RssName(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
