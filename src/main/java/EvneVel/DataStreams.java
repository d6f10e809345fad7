package EvneVel;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Makes the DataStreams procedures write to; buffered ones collect writes before they reach the
 * stream under them.
 */
public class DataStreams
{
    public static DataStream forOutput(OutputStream out, StreamMode mode)
    {
        // The mode is not used; the stream is wrapped unbuffered.
        return new DataStream(out);
    }

    /**
     * The local file (path or file:// URL), created or replaced.
     */
    public static DataStream openFile(String path, boolean buffered) throws FileNotFoundException
    {
        // An existing file is replaced, and FileNotFoundException is thrown when the file cannot
        // be opened.
        OutputStream out = new FileOutputStream(PathUtil.toLocalPath(path));
        return new DataStream(buffered ? new BufferedOutputStream(out) : out);
    }

    public static DataStream wrapObject(Object stream, boolean buffered)
    {
        // The object must be an OutputStream, or the cast throws.
        OutputStream out = (OutputStream) stream;
        return new DataStream(buffered ? new BufferedOutputStream(out) : out);
    }
}
