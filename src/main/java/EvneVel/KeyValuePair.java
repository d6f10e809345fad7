package EvneVel;

/**
 * One pair of a connection string: the key as written, the normalized key, and the value.
 */
public class KeyValuePair
{
    /**
     * Derived from rawKey; set both together so they stay in step.
     */
    public String key;
    public String rawKey;
    public String value;
}
