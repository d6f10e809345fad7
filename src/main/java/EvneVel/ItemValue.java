/*
 * Wraps an RssItem for scripts. Attribute reads can come back XML-escaped, URL-encoded or parsed
 * as an integer, and writes pass straight to the item. setWrapped, setValues and setOptions work
 * together: once the item is marked wrapped and given a list of values, setOptions copies values
 * into attributes by position. Call the first two before setOptions, or setOptions does nothing.
 * The output flag only records whether the item may receive another operation's results.
 */
package EvneVel;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The script-side wrapper of an RssItem; only items marked as output may receive another
 * operation's results.
 */
public class ItemValue implements RssValue
{
    /**
     * Any format other than these two returns the stored value unchanged.
     */
    public static final int FORMAT_XML = 1;
    public static final int FORMAT_URL = 2;

    private final RssItem item;
    private boolean output;
    private boolean wrapped;
    private Vector values;

    public ItemValue(RssItem item)
    {
        this.item = item;
    }

    public RssItem getItem()
    {
        return item;
    }

    public void setOutput(boolean output)
    {
        this.output = output;
    }

    public boolean isOutputAllowed()
    {
        return output;
    }

    public String getAttribute(String name) throws QueryException
    {
        return item.getAttribute(name);
    }

    /**
     * The value XML-escaped (FORMAT_XML), URL-encoded (FORMAT_URL) or as stored.
     */
    public String getAttributeFormatted(String name, int format) throws QueryException
    {
        String value = item.getAttribute(name);
        if(value == null)
            return null;
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped again; "a<b" gives "a&lt;b", not "a&amp;lt;b".
        if(format == FORMAT_XML)
            return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
        if(format == FORMAT_URL)
            return URLEncoder.encode(value, StandardCharsets.UTF_8);
        return value;
    }

    public int getAttributeInt(String name) throws QueryException
    {
        String value = item.getAttribute(name);
        try
        {
            // A missing attribute counts as 0, and surrounding blanks are trimmed, so " 42 " gives
            // 42.
            return value == null ? 0 : Integer.parseInt(value.trim());
        }
        catch(NumberFormatException ex)
        {
            throw new QueryException("rsb:item", "The attribute '" + name + "' is not an integer: " + value);
        }
    }

    public void setAttribute(String name, String value) throws QueryException
    {
        item.setAttribute(name, value);
    }

    public void clearElement(String name) throws QueryException
    {
        item.removeAttribute(name);
    }

    @Override
    public void setWrapped(boolean wrapped)
    {
        this.wrapped = wrapped;
    }

    @Override
    public void setValues(Vector values)
    {
        this.values = values;
    }

    /**
     * Sets each attribute the options name to the wrapped value at its index.
     */
    @Override
    public void setOptions(HashMap options)
    {
        // It returns silently unless setWrapped(true) and setValues have already been called and
        // options is given.
        if(!wrapped || values == null || options == null)
            return;
        for(Iterator i = options.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry e = (Map.Entry) i.next();
            // Each option maps an attribute name to a Number index into values. With {"title": 1}
            // and values ["a", "b"], title becomes "b". An index at or past the end of values is
            // skipped.
            int index = ((Number) e.getValue()).intValue();
            if(index < values.size())
                item.putAttribute((String) e.getKey(), String.valueOf(values.get(index)));
        }
    }
}
