package EvneVel;

import java.util.Vector;

/**
 * Named values as a request or a provider reads and sets them; PropertyBag is the one kept.
 */
public interface PropertyMap
{
    String get(String name);

    void set(String name, String value);

    /**
     * PropertyBag gives a copy of its lowercased names in first-set order.
     */
    Vector<String> getNames();
}
