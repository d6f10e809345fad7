package EvneVel;

/**
 * Helpers for the element paths that name tables, such as /library/book.
 */
public class XPathUtil
{
    public static final String WILDCARD = "*";

    /**
     * The path with a leading slash, no doubled or trailing slashes, and, when absolute is false,
     * no leading slash.
     */
    public static String normalize(String path, boolean absolute)
    {
        // For example, " //library//book/ " gives "/library/book" when absolute and "library/book"
        // when not. "/" stays "/" only when absolute; otherwise it becomes "".
        String p = path.trim().replaceAll("/{2,}", "/");
        if(p.endsWith("/") && p.length() > 1)
            p = p.substring(0, p.length() - 1);
        if(absolute && !p.startsWith("/"))
            p = "/" + p;
        if(!absolute && p.startsWith("/"))
            p = p.substring(1);
        return p;
    }
}
