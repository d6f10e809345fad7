package EvneVel;

import java.util.List;

/**
 * A source of paged data: its settings, its pages by token, and the attribute nodes it supports.
 */
public interface DataSource
{
    /**
     * The setting of that name, or null when it is not set.
     */
    String getProperty (String name);

    /**
     * The page at the token (null for the first page); the page carries the token of the next
     * page, null on the last one.
     */
    DataBlock fetch (String token, PageOptions options)
        throws Exception;

    /**
     * These are the attribute nodes the source supports; this may throw any exception, as fetch
     * may.
     */
    List <AttributeNode> getRecords ()
        throws Exception;
}
