package EvneVel;

/**
 * PathInfo under the name the storage handlers use.
 */
public class FileStatus extends PathInfo
{
    /**
     * Kind and error pass straight to PathInfo.
     */
    public FileStatus(Kind kind, CodedException error)
    {
        super(kind, error);
    }
}
