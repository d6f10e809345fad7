package EvneVel;

import java.util.Set;
import java.util.TreeMap;

/**
 * Settings set one by one, looked up without regard to case, that a storage handler or a listing
 * runs with.
 */
public class Settings extends ConnectionOptions
{
    /**
     * CASE_INSENSITIVE_ORDER makes Name and NAME one key. A later set replaces the value but keeps
     * the key spelling first used.
     */
    private final TreeMap<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public Settings()
    {
        super(null);
    }

    /**
     * Sets the value of the name; null removes it.
     */
    public void set(String name, String value)
    {
        if(value == null)
            values.remove(name);
        else
            values.put(name, value);
    }

    @Override
    public String getProperty(String name)
    {
        return values.get(name);
    }

    /**
     * This is a live view in case-insensitive order: names removed through set(name, null) drop
     * out of it.
     */
    public Set<String> getNames()
    {
        return values.keySet();
    }
}
