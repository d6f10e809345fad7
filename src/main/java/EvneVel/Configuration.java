package EvneVel;

import java.util.Map;
import java.util.TreeMap;

/**
 * Settings loaded from an owner, looked up without regard to case.
 */
public abstract class Configuration
{
    private final ConfigOwner owner;
    /**
     * Case-insensitive order: names differing only in case are one entry, and a null name throws.
     */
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

    /**
     * Sets the value of the name (null removes it), in the owner's settings too, so that it lasts
     * as long as the owner and the configurations made from it later hold it.
     */
    public void set(String name, String value)
    {
        // Kept here even without an owner; in the owner's map the name is stored normalized, so
        // its key there may differ from the one given.
        Map<String, String> values = owner == null ? null : owner.getSettings();
        if(value == null)
            settings.remove(name);
        else
            settings.put(name, value);
        if(values != null && value == null)
            values.remove(StringUtil.normalize(name));
        else if(values != null)
            values.put(StringUtil.normalize(name), value);
    }

    public abstract Configuration copy();
}
