package EvneVel;

/**
 * Path helpers of the storage layer. Paths in a storage use / between their parts.
 */
public class PathUtil
{
    /**
     * The path of a file:// URL, or the path itself.
     */
    public static String toLocalPath(String path)
    {
        if(path.regionMatches(true, 0, "file://", 0, 7))
            path = path.substring(7);
        return path.replace('/', java.io.File.separatorChar);
    }

    /**
     * The path relative to its storage: / between its parts, one at a time, and none in front;
     * a / at the end stays.
     */
    public static String normalize(String path)
    {
        if(path == null)
            return null;
        String result = path.replace('\\', '/');
        // One pass turns a///b into a//b, so it repeats until no // is left.
        while(result.contains("//"))
            result = result.replace("//", "/");
        // A trailing slash stays: /x//y/ gives x/y/.
        while(result.startsWith("/"))
            result = result.substring(1);
        return result;
    }

    /**
     * The container of a blob store's path: its first part, as it is written at the start of the
     * path, so that the rest of the path follows it; empty when the path has no part.
     */
    public static String getContainer(String path, String rootPath)
    {
        int start = 0;
        while(start < path.length() && (path.charAt(start) == '/' || path.charAt(start) == '\\'))
            start++;
        int end = start;
        while(end < path.length() && path.charAt(end) != '/' && path.charAt(end) != '\\')
            end++;
        // Leading separators stay in the result: /c/d gives /c; a path of separators only gives
        // empty.
        return end == start ? "" : path.substring(0, end);
    }

    /**
     * The relative path under the base path.
     */
    public static String combine(String base, String relative)
    {
        if(StringUtil.isEmpty(relative))
            return base;
        if(StringUtil.isEmpty(base))
            return relative;
        // a/ and /b//c give a/b/c.
        return (StringUtil.endsWithSeparator(base) ? base.substring(0, base.length() - 1) : base) + "/" + normalize(relative);
    }

    /**
     * The last part of the path.
     */
    public static String getName(String path)
    {
        String trimmed = StringUtil.endsWithSeparator(path) ? path.substring(0, path.length() - 1) : path;
        // Either separator counts, and a trailing one is dropped first: a\b/ gives b.
        return trimmed.substring(Math.max(trimmed.lastIndexOf('/'), trimmed.lastIndexOf('\\')) + 1);
    }

    /**
     * The path without its last part; empty when it has one part.
     */
    public static String getParent(String path)
    {
        String trimmed = StringUtil.endsWithSeparator(path) ? path.substring(0, path.length() - 1) : path;
        int at = Math.max(trimmed.lastIndexOf('/'), trimmed.lastIndexOf('\\'));
        // A path right under the root keeps the root: /a gives /, and a gives empty.
        return at < 0 ? "" : at == 0 ? trimmed.substring(0, 1) : trimmed.substring(0, at);
    }

    /**
     * Whether the path reads as a folder: it ends with a separator, or its last part has no
     * extension and no wildcard.
     */
    public static boolean isDirectoryPath(String path)
    {
        String name = getName(path);
        // data reads as a folder; data.csv and *.txt do not.
        return StringUtil.endsWithSeparator(path) || (name.indexOf('.') < 0 && name.indexOf('*') < 0 && name.indexOf('?') < 0);
    }

    /**
     * The path in its storage of the URI of the context (an absolute path for local files), with
     * the relative path under it when one is given.
     */
    public static String resolvePath(StorageContext context, String relative) throws QueryException
    {
        String uri = context.getProperty("URI");
        if(StringUtil.isEmpty(uri))
            throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "The URI must be set.");
        // An absolute path the protocol reports for the URI wins; otherwise the URI itself is
        // used.
        String path = Protocol.forUri(uri).getParameters(uri).getOrDefault("cdata_internal_absolute_path", uri);
        return StringUtil.isEmpty(relative) ? path : combine(path, relative);
    }

    /**
     * Lays the properties the context's check set for the time being over the settings, so a
     * listing runs with them.
     */
    public static void applySettings(ConnectionSettings connector, Settings settings, StorageContext context)
    {
        context.applyProperties(settings);
    }
}
