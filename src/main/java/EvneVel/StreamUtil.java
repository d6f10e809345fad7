package EvneVel;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Opens and writes the files operations produce.
 */
public class StreamUtil
{
    /**
     * The file at the path (or file:// URL), opened for writing: mode 1 creates it only when it
     * does not exist, 2 creates or overwrites it, any other appends to it; createFolders makes the
     * missing folders above it.
     */
    public static OutputStream openOutputStream(ExecContext connection, String path, int mode, boolean createFolders) throws ScriptException
    {
        Path file = Paths.get(PathUtil.toLocalPath(path));
        // CREATE_NEW fails on an existing file, and that IOException becomes the DATA_SOURCE error
        // below, like any other failure to open.
        OpenOption[] options = mode == 1 ? new OpenOption[] {StandardOpenOption.CREATE_NEW}
            : mode == 2 ? new OpenOption[] {StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING}
            : new OpenOption[] {StandardOpenOption.CREATE, StandardOpenOption.APPEND};
        try
        {
            // A bare file name has no parent, so nothing is created; createDirectories does
            // nothing for folders that exist already.
            if(createFolders && file.getParent() != null)
                Files.createDirectories(file.getParent());
            connection.logOperation("diskio", "Writing " + file + ".");
            return Files.newOutputStream(file, options);
        }
        catch(IOException ex)
        {
            throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, "The file " + path + " could not be opened for writing: " + StringUtil.describe(ex)));
        }
    }

    public static void writeString(OutputStream out, String text, String charset) throws ScriptException
    {
        try
        {
            // An unknown charset name throws UnsupportedEncodingException, an IOException, so it
            // becomes the same DATA_SOURCE error.
            out.write(text.getBytes(charset));
            // Flushed at once so the text reaches the stream's target before the call returns.
            out.flush();
        }
        catch(IOException ex)
        {
            throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, "The output could not be written: " + StringUtil.describe(ex)));
        }
    }
}
