package EvneVel;

/**
 * Path helpers of the storage layer.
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
}
