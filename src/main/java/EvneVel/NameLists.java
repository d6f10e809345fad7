package EvneVel;

import java.util.List;

/**
 * Lookups in lists of names; a null list holds none.
 */
public class NameLists
{
    /**
     * The entry that is the dotted name, or its last segment, without regard to case; else null.
     */
    public static String lookup(List<String> entries, String delimitedSegments)
    {
        if(entries == null || delimitedSegments == null)
            return null;
        // Example: db.dbo.Orders also matches an entry Orders. A name with no dot is its own last
        // segment.
        String last = delimitedSegments.substring(delimitedSegments.lastIndexOf('.') + 1);
        for(String entry : entries)
            if(entry.equalsIgnoreCase(delimitedSegments) || entry.equalsIgnoreCase(last))
                return entry;
        return null;
    }

    public static String[] toArray(List<String> entries)
    {
        return entries == null ? new String[0] : entries.toArray(new String[0]);
    }
}
