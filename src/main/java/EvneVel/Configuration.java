package EvneVel;

import java.util.Map;
import java.util.TreeMap;

/**
 * Settings loaded from an owner, looked up without regard to case.
 */
public abstract class Configuration
{
    private final ConfigOwner owner;
    private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    protected Configuration(ConfigOwner owner)
    {
        this.owner = owner;
    }

    public ConfigOwner getOwner()
    {
        return owner;
    }

    public void load(Map<String, String> values)
    {
        settings.putAll(values);
    }

    public String get(String name)
    {
        return settings.get(name);
    }

    public abstract Configuration copy();
}
