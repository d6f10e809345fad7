package EvneVel;

/**
 * A name and its value, such as a parameter of a query string.
 */
public class NameValuePair
{
    /**
     * Both values are fixed at construction; either may be null.
     */
    private final String name;
    private final String value;

    public NameValuePair(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
