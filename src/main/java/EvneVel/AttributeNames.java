/*
 * Splits an attribute name into the parts of an AttributeDescriptor, and lists a map's keys as an
 * Enumeration.
 */
package EvneVel;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * The grammar of attribute names: [prefix:]name[#[N]], where name and prefix may hold the
 * wildcards * and ?.
 */
public class AttributeNames
{
    public static Enumeration keys(HashMap map)
    {
        // The keys are copied into a Vector, so the enumeration does not follow later changes to
        // the map.
        return Collections.enumeration(new Vector(map.keySet()));
    }

    /**
     * The parts of the name, or null when it is not a valid attribute name.
     */
    public static AttributeDescriptor parse(String attrName, boolean caseSensitive)
    {
        if(attrName == null)
            return null;
        String s = attrName.trim();
        if(!caseSensitive)
            s = s.toLowerCase(Locale.ROOT);
        AttributeDescriptor d = new AttributeDescriptor();
        d.index = 0;
        // Only the last # splits, so a#b#2 gives the name a#b with index 2.
        int hash = s.lastIndexOf('#');
        if(hash >= 0)
        {
            String digits = s.substring(hash + 1);
            s = s.substring(0, hash);
            d.indexed = true;
            // A bare trailing #, as in name#, marks the name indexed with index -1.
            if(digits.length() == 0)
                d.index = -1;
            else
            {
                try
                {
                    d.index = Integer.parseInt(digits);
                }
                catch(NumberFormatException ex)
                {
                    return null;
                }
                // Zero and negative indexes make the name invalid, since indexes start from 1.
                if(d.index <= 0)
                    return null;
            }
        }
        int colon = s.indexOf(':');
        int at = s.indexOf('@');
        // A colon is the prefix separator unless an @ comes before it, so user@host:x stays whole
        // as the name.
        if(colon >= 0 && !(at >= 0 && colon > at))
        {
            d.prefix = s.substring(0, colon);
            d.name = s.substring(colon + 1);
        }
        else
            d.name = s;
        if(d.name.length() == 0)
            return null;
        d.isPattern = d.name.indexOf('*') >= 0 || d.name.indexOf('?') >= 0 || (d.prefix != null && (d.prefix.indexOf('*') >= 0 || d.prefix.indexOf('?') >= 0));
        // baseName keeps the prefix but not the #N part, after any lowercasing.
        d.baseName = s;
        return d;
    }
}
