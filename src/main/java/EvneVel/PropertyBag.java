package EvneVel;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * Named values, each name holding one or more values; names are matched without regard to case.
 */
public class PropertyBag implements PropertyMap
{
    private final Hashtable<String, Vector<String>> values = new Hashtable<String, Vector<String>>();
    private final Vector<String> names = new Vector<String>();

    private static String key(String name)
    {
        // Locale.ROOT keeps the case folding fixed whatever the default locale is.
        return name.toLowerCase(Locale.ROOT);
    }

    public String get(String name)
    {
        return getAt(name, 0);
    }

    /**
     * Sets the only value of the name; null removes the name.
     */
    public void set(String name, String value)
    {
        // Removing first moves a name set again to the end of getNames; a null value leaves it
        // removed.
        values.remove(key(name));
        names.remove(key(name));
        if(value != null)
            setAt(name, value, 0);
    }

    public String getAt(String name, int index)
    {
        Vector<String> v = values.get(key(name));
        // An index past the end gives null.
        return v == null || index >= v.size() ? null : v.get(index);
    }

    /**
     * Sets the value at the index, padding the values before it with empty strings.
     */
    public void setAt(String name, String value, int index)
    {
        Vector<String> v = values.get(key(name));
        if(v == null)
        {
            values.put(key(name), v = new Vector<String>());
            names.add(key(name));
        }
        // Setting index 3 on a name with one value gives [v0, "", "", value], and count reports 4.
        while(v.size() <= index)
            v.add("");
        v.set(index, value);
    }

    public int count(String name)
    {
        Vector<String> v = values.get(key(name));
        return v == null ? 0 : v.size();
    }

    /**
     * The names in the order they were first set.
     */
    public Vector<String> getNames()
    {
        // A copy, so callers can change it without touching the bag.
        return new Vector<String>(names);
    }
}
