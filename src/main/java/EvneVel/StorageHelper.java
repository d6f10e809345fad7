package EvneVel;

import java.util.ArrayList;

/**
 * Helpers of the ExternalStorage adapters: the listing their IncludeFiles and ExcludeFiles rules
 * filter, whether a response reports success, and the logging of an error.
 */
public class StorageHelper
{
    /**
     * An empty listing with the rules of FileSupport.createList.
     */
    public static NodeCollection createCollection(StorageSettings settings) throws QueryException
    {
        ArrayList<FilterRule> include = FilterRule.parseList(settings.get("IncludeFiles"));
        ArrayList<FilterRule> exclude = FilterRule.parseList(settings.get("ExcludeFiles"));
        // Filtering is on when either rule list is given.
        boolean filtering = !include.isEmpty() || !exclude.isEmpty();
        if(filtering && include.isEmpty())
            include = FilterRule.parseList("*");
        return new NodeCollection(include, exclude, filtering);
    }

    /**
     * Whether the response's status line (such as "HTTP/1.1 204") gives a 2xx status.
     */
    public static boolean isSuccessResponse(String response)
    {
        if(StringUtil.isEmpty(response))
            return false;
        String[] parts = response.trim().split(" ");
        // "HTTP/1.1 204 No Content" gives "204". A bare "204" is read as the status too.
        String status = parts.length > 1 ? parts[1] : parts[0];
        // Only three characters beginning with 2 pass: 200 through 299.
        return status.length() == 3 && status.charAt(0) == '2';
    }

    public static void logError(QueryLog log, Exception ex)
    {
        // Nothing is logged without a log. Errors go at level 2.
        if(log != null)
            log.logError(2, Constants.STORAGE_CATEGORY, ex);
    }
}
