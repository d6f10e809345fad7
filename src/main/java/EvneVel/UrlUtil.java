package EvneVel;

/**
 * Helpers for the URIs of the connection.
 */
public class UrlUtil
{
    /**
     * True for a path without a scheme, such as /data/books.xml or C:\data\books.xml.
     */
    public static boolean isLocalPath(String uri)
    {
        int scheme = uri.indexOf("://");
        return scheme < 0 || (scheme == 1 && Character.isLetter(uri.charAt(0)));
    }
}
