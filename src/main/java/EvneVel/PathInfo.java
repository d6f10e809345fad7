package EvneVel;

/**
 * What a path of a storage is: a file, a folder, or nothing; with the error of the lookup when
 * it found nothing.
 */
public class PathInfo
{
    public enum Kind
    {
        NOT_FOUND,
        DIRECTORY,
        FILE
    }

    public final Kind kind;
    /**
     * May be null; PathCommand's error helpers then use their default codes.
     */
    public final CodedException error;

    public PathInfo(Kind kind, CodedException error)
    {
        this.kind = kind;
        this.error = error;
    }
}
