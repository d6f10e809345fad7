package EvneVel;

/**
 * Path helpers of the ExternalStorage adapters.
 */
public class PathHelper
{
    /**
     * The path with / between its parts.
     */
    public static String normalizePath(String path)
    {
        // Null stays null; only backslashes change, so a\b//c gives a/b//c.
        return path == null ? null : path.replace('\\', '/');
    }

    public static boolean isFolderPath(String path)
    {
        // Only a trailing / counts; a trailing backslash does not.
        return path != null && path.endsWith("/");
    }

    /**
     * Whether a listing takes in the folders under the folder (IncludeSubdirectories).
     */
    public static boolean isRecursive(StorageSettings settings)
    {
        return settings.getBoolean("IncludeSubdirectories", false);
    }
}
