package EvneVel;

import java.util.Vector;

/**
 * A named store of values that scripts see as an item.
 */
public interface Session
{
    String getName();

    /**
     * Returns all values under the name, while setValue takes one string.
     */
    Vector getValues(String name) throws QueryException;

    void setValue(String name, String value) throws QueryException;

    String[] getNames();
}
