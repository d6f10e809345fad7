package EvneVel;

import java.io.File;

/**
 * File helpers of the storage layer.
 */
public class FileSupport
{
    public static String toAbsolutePath(String path)
    {
        return new File(path).getAbsolutePath();
    }
}
