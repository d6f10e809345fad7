/*
 * Holds a key and value fixed at construction; neither is checked, so either may be null.
 */
package EvneVel;

/**
 * A key and its value.
 */
public class AttributePair
{
    protected final String key;
    protected final String value;

    public AttributePair(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
