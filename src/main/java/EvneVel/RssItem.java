/*
 * Keeps an item's values in an AttributeSet keyed by each attribute's base name, with
 * per-attribute info in a separate map. Names pass through AttributeNames.parse, so a name#N form
 * reads its Nth value counted from 1, and a pattern answers with a count of matching names.
 * Getters turn stored values into strings and give null for an absent value.
 */
package EvneVel;

import java.util.HashMap;
import java.util.Vector;

/**
 * A named item whose attributes live in an AttributeSet; names are matched without regard to case.
 */
public class RssItem extends AttributeRow
{
    private AttributeSet attributes = new AttributeSet(false);
    /**
     * Info set by attachAttribute and keyed by base name, read back by getAttributeInfo.
     */
    private HashMap properties = new HashMap();
    private String name = "";

    public void setName(String name)
    {
        this.name = name;
    }

    private static String key(String name)
    {
        AttributeDescriptor d = AttributeNames.parse(name, false);
        // A name that does not parse is used as it stands.
        return d == null ? name : d.baseName;
    }

    /**
     * The value of a name#N form, or the only value of a plain name.
     */
    public String getAttribute(String name) throws QueryException
    {
        AttributeDescriptor d = AttributeNames.parse(name, false);
        if(d == null)
            throw new QueryException("rsb:item", "Invalid attribute name: '" + name + "'.");
        // A pattern returns the number of matching attribute names as a string, for example "3".
        if(d.isPattern)
            return String.valueOf(getAttributeNames(name, false).size());
        // name#2 reads index 1; a plain name, or an index of 0, passes -1 to the set.
        Object value = attributes.getValue(d.baseName, d.indexed && d.index > 0 ? d.index - 1 : -1);
        return value == null ? null : value.toString();
    }

    @Override
    public String getAttribute(String name, boolean caseSensitive, int i) throws QueryException
    {
        // Indexes count from 1, so 0 or a negative index is refused.
        if(i <= 0)
            throw new QueryException("rsb:item", "Attribute value index cannot be 0. Attribute value index start from 1.");
        Object value = attributes.getValue(key(name), i - 1);
        return value == null ? null : value.toString();
    }

    @Override
    public int getValueCount(String name, boolean caseSensitive)
    {
        Vector values = attributes.getValues(key(name));
        return values == null ? 0 : values.size();
    }

    @Override
    public String getFirstValue(String name, boolean caseSensitive) throws QueryException
    {
        return getAttribute(name, caseSensitive, 1);
    }

    @Override
    public Vector getValues(String name, boolean caseSensitive)
    {
        return attributes.getValues(key(name));
    }

    @Override
    public void setValues(String name, Vector values)
    {
        attributes.setValues(key(name), values);
    }

    @Override
    public void putAttribute(String name, String value)
    {
        // Goes through trySetAttribute, so a failed set is dropped without an exception.
        trySetAttribute(name, value);
    }

    @Override
    public void attachAttribute(String name, String value)
    {
        properties.put(key(name), value);
    }

    @Override
    public void detachAttribute(String name, String value)
    {
        properties.remove(key(name));
    }

    @Override
    public boolean trySetAttribute(String name, String value)
    {
        try
        {
            // A QueryException from the set is turned into false here, while setAttribute, which
            // passes false as the third argument, lets it propagate.
            return attributes.setAttribute(name, value, true);
        }
        catch(QueryException ex)
        {
            return false;
        }
    }

    @Override
    public void setAttribute(String name, String value) throws QueryException
    {
        attributes.setAttribute(name, value, false);
    }

    @Override
    public void appendAttribute(String name, String value) throws QueryException
    {
        attributes.addValue(name, value);
    }

    @Override
    public String getAttributeInfo(String name)
    {
        return (String) properties.get(key(name));
    }

    /**
     * Removes the attributes that match the name; "*" removes all of them.
     */
    @Override
    public void removeAttribute(String name) throws QueryException
    {
        // For any name other than "*", the matching names are first expanded through
        // getAttributeNames; "*" hands null to the set.
        attributes.removeAttributes("*".equals(name) ? null : getAttributeNames(name, false));
    }

    @Override
    public HashMap getProperties()
    {
        return properties;
    }

    @Override
    public Vector getAttributeNames(String pattern, boolean caseSensitive)
    {
        HashMap matches = new HashMap();
        // A null pattern is treated as "*", which takes every attribute of the set; a pattern that
        // does not parse leaves the list empty.
        AttributeDescriptor d = AttributeNames.parse(pattern == null ? "*" : pattern, false);
        if(d != null && "*".equals(d.baseName))
            matches = attributes.getAttributes();
        else if(d != null)
            attributes.collectMatches(d, matches, false);
        Vector names = new Vector(matches.keySet());
        // Names come back sorted in natural order.
        java.util.Collections.sort(names);
        return names;
    }

    public void copyFrom(RssItem item, boolean deep) throws QueryException
    {
        // Values are copied first, then the other item's name is taken over.
        copyValues(item, false);
        name = item.name;
    }

    public void clear(String pattern) throws QueryException
    {
        removeAttribute(pattern);
    }

    public static RssItem copyItem(RssItem item, boolean deep)
    {
        RssItem copy = (RssItem) (deep ? deepCopy(item, false) : shallowCopy(item, false));
        // The copy is given the source's name after the values are copied.
        copy.name = item.name;
        return copy;
    }
}
