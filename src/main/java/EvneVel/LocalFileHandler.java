package EvneVel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;

/**
 * Reads files of the local file system.
 */
public class LocalFileHandler implements FileHandler
{
    private final ConnectionOptions options;
    private final TransferContext context;

    public LocalFileHandler(ConnectionOptions options, TransferContext context)
    {
        this.options = options;
        this.context = context;
    }

    @Override
    public void createDirectory(RemoteFile file) throws QueryException
    {
        context.setActive(true);
        try(InputStream in = Files.newInputStream(Paths.get(file.getPath())))
        {
            byte[] buffer = new byte[65536];
            int n;
            while((n = in.read(buffer)) > 0)
                context.write(buffer, 0, n);
        }
        catch(NoSuchFileException ex)
        {
            throw new CodedException(524290, "The file " + file.getPath() + " does not exist.");
        }
        catch(IOException ex)
        {
            throw new QueryException("rsb:storage", "The file " + file.getPath() + " could not be read: " + StringUtil.describe(ex));
        }
        finally
        {
            context.setActive(false);
        }
    }

    @Override
    public void close()
    {
        context.release();
    }
}
