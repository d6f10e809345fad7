/*
 * Carries out FileHandler's operations on the local disk, taking each RemoteFile's path as a local
 * path. Status checks and deletes report problems through their return values, while reading,
 * listing and writing throw, using code 524290 when a path is absent. Reading streams bytes into
 * the shared TransferContext, which flush resets and close releases.
 */
package EvneVel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads and writes files of the local file system.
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
    public FileStatus getFileStatus(RemoteFile file)
    {
        Path path = Paths.get(file.getPath());
        // Folders are tested first, so a folder is never reported as a file; a missing path
        // carries its error inside the returned status instead of throwing.
        if(Files.isDirectory(path))
            return new FileStatus(FileStatus.Kind.DIRECTORY, null);
        if(Files.exists(path))
            return new FileStatus(FileStatus.Kind.FILE, null);
        return new FileStatus(FileStatus.Kind.NOT_FOUND, new CodedException(524290, "The file or folder " + file.getPath() + " does not exist."));
    }

    @Override
    public void createDirectory(RemoteFile file) throws QueryException
    {
        // Reads the file at the path and hands its content to the transfer context in blocks of up
        // to 64 KiB; the finally block clears the active flag whether the copy ends normally or
        // fails.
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
            // A missing file gets the same code as a missing path in getFileStatus; other read
            // errors become a storage QueryException.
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

    /**
     * The files and folders of the folder, in name order; a file lists nothing.
     */
    @Override
    public FilterList listDirectory(RemoteFile directory) throws QueryException
    {
        Path folder = Paths.get(directory.getPath());
        FilterList files = FileSupport.createList(options);
        // A path that exists but is not a folder yields the empty list, while an absent one
        // throws.
        if(!Files.isDirectory(folder))
        {
            if(Files.exists(folder))
                return files;
            throw new CodedException(524290, "The folder " + directory.getPath() + " does not exist.");
        }
        ArrayList<Path> entries = new ArrayList<Path>();
        try(DirectoryStream<Path> stream = Files.newDirectoryStream(folder))
        {
            for(Path entry : stream)
                entries.add(entry);
            // Entries are collected first and sorted by path so the listing comes out in name
            // order before any attributes are read.
            Collections.sort(entries);
            for(Path entry : entries)
            {
                BasicFileAttributes attributes = Files.readAttributes(entry, BasicFileAttributes.class);
                // Each entry becomes a RemoteFile under the same root, flagged as a file unless it
                // is a folder, with creation and modification times in epoch milliseconds.
                files.addIfMatching(new RemoteFile(directory.getRoot(), entry.toString(), entry.getFileName().toString(), !attributes.isDirectory(),
                    attributes.creationTime().toMillis(), attributes.lastModifiedTime().toMillis()));
            }
        }
        catch(IOException ex)
        {
            throw new QueryException("rsb:storage", "The folder " + directory.getPath() + " could not be listed: " + StringUtil.describe(ex));
        }
        return files;
    }

    @Override
    public boolean deleteFile(RemoteFile file)
    {
        try
        {
            // Any I/O failure, such as a missing file or a non-empty folder, comes back as false
            // instead of an exception.
            Files.delete(Paths.get(file.getPath()));
            return true;
        }
        catch(IOException ex)
        {
            return false;
        }
    }

    /**
     * Writes the data to the file, replacing it (not a folder), and makes the folders above it that
     * are missing.
     */
    @Override
    public void writeFile(RemoteFile file, InputStream data) throws QueryException
    {
        Path path = Paths.get(file.getPath());
        if(Files.isDirectory(path))
            throw new QueryException("rsb:storage", "The file " + file.getPath() + " could not be written: it is a folder.");
        try
        {
            // A bare file name has no parent, so no folders are created for it.
            if(path.getParent() != null)
                Files.createDirectories(path.getParent());
            Files.copy(data, path, StandardCopyOption.REPLACE_EXISTING);
        }
        catch(IOException ex)
        {
            throw new QueryException("rsb:storage", "The file " + file.getPath() + " could not be written: " + StringUtil.describe(ex));
        }
    }

    @Override
    public void flush()
    {
        context.reset();
    }

    @Override
    public void close()
    {
        context.release();
    }
}
