/*
 * Takes the last segment of a path, after either a slash or a backslash, and splits it at its last
 * dot.
 */
package EvneVel;

/**
 * Parts of a file name.
 */
public class FileNameUtil
{
    public static String getBaseName(String path)
    {
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        // For "dir/a.tar.gz" this gives "a.tar"; a name with no dot is returned whole.
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    public static String getExtension(String path)
    {
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }
}
