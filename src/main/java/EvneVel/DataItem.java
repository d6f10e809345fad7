package EvneVel;

import java.util.Vector;

/**
 * The engine's item (AttributeRow) as response writers read it: its attribute names and values,
 * and the headers of the response an item such as _httpheaders holds.
 */
public interface DataItem
{
    Vector getAttributeNames(String pattern, boolean caseSensitive);

    Vector getValues(String name, boolean caseSensitive);

    String getFirstValue(String name, boolean caseSensitive) throws QueryException;

    void setAttribute(String name, String value) throws QueryException;

    /**
     * The first value of the attribute; null when it has none.
     */
    default String getValue(String name) throws QueryException
    {
        // The name is matched without regard to case.
        return getFirstValue(name, false);
    }

    /**
     * Sets the header: the item's attribute of that name.
     */
    default void setHeader(String name, String value) throws QueryException
    {
        // A header is stored as an ordinary attribute, so a header and an attribute of the same
        // name are one value.
        setAttribute(name, value);
    }
}
