package EvneVel;

import java.util.HashMap;
import java.util.Vector;

/**
 * A row of named attributes, each holding one or more values. Names take the form
 * [prefix:]name[#N]; value indexes start from 1.
 */
public abstract class AttributeRow implements DataItem
{
    public abstract String getAttribute(String name, boolean caseSensitive, int i) throws QueryException;

    public abstract int getValueCount(String name, boolean caseSensitive) throws QueryException;

    public abstract String getFirstValue(String name, boolean caseSensitive) throws QueryException;

    public abstract Vector getValues(String name, boolean caseSensitive);

    public abstract void setValues(String name, Vector values);

    public abstract void putAttribute(String name, String value);

    public abstract void attachAttribute(String name, String value);

    public abstract void detachAttribute(String name, String value);

    public abstract boolean trySetAttribute(String name, String value);

    public abstract void setAttribute(String name, String value) throws QueryException;

    public abstract void appendAttribute(String name, String value) throws QueryException;

    public abstract String getAttributeInfo(String name);

    public abstract void removeAttribute(String name) throws QueryException;

    public abstract HashMap getProperties();

    public abstract Vector getAttributeNames(String pattern, boolean caseSensitive);

    /**
     * A new row with the attributes whose names match the pattern.
     */
    public AttributeRow select(String pattern, boolean caseSensitive)
    {
        // The new row is always a FeedItem, whatever class this row is.
        RssItem row = new FeedItem();
        Vector names = getAttributeNames(pattern, caseSensitive);
        for(int i = 0; i < names.size(); i++)
        {
            Vector values = getValues((String) names.get(i), caseSensitive);
            // Names that have no values are left out.
            if(values != null)
                row.setValues((String) names.get(i), new Vector(values));
        }
        return row;
    }

    /**
     * Replaces this row's attributes with copies of the source's.
     */
    public void copyValues(AttributeRow source, boolean caseSensitive) throws QueryException
    {
        // Every attribute is removed first, so names the source lacks do not survive.
        removeAttribute("*");
        Vector names = source.getAttributeNames("*", caseSensitive);
        for(int i = 0; i < names.size(); i++)
        {
            Vector values = source.getValues((String) names.get(i), caseSensitive);
            if(values != null)
                setValues((String) names.get(i), new Vector(values));
        }
    }

    /**
     * A copy whose value lists are copies too.
     */
    public static AttributeRow deepCopy(AttributeRow row, boolean caseSensitive)
    {
        return row.select("*", caseSensitive);
    }

    /**
     * A copy that shares the value lists of the row.
     */
    public static AttributeRow shallowCopy(AttributeRow row, boolean caseSensitive)
    {
        RssItem copy = new FeedItem();
        Vector names = row.getAttributeNames("*", caseSensitive);
        for(int i = 0; i < names.size(); i++)
            copy.setValues((String) names.get(i), row.getValues((String) names.get(i), caseSensitive));
        return copy;
    }
}
