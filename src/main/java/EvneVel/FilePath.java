package EvneVel;

/**
 * RemoteFile under the name some callers use.
 */
public class FilePath extends RemoteFile
{
    /**
     * Root, path and kind pass to RemoteFile unchanged.
     */
    public FilePath(String root, String path, boolean isFile)
    {
        super(root, path, isFile);
    }
}
