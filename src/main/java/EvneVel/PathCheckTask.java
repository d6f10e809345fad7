/*
 * Path task that resolves a path, validates and access-checks it, looks up what kind of entry it
 * names, and acts on the result. checkDirectory and checkFileOrDirectory accept a missing path
 * that looks like a directory unless the flag is set or the lookup failed with code 0x80003;
 * checkFile requires an existing file. Once an existing entry is confirmed, checkFile and
 * checkFileOrDirectory call deleteFile, which lists the matching entries and deletes one that is
 * not a directory. Each StorageBrowser opened here is closed in a finally block.
 * isDirectoryFlagged returns false in this class, so the stricter checks and recursive listing
 * take effect only where it is overridden.
 */
package EvneVel;

public class PathCheckTask extends PathCommand
{

    public PathCheckTask()
    {
    }

    @Override
    protected void deleteDirectory()
        throws QueryException
    {
        // Only resolves the path, which also validates and access-checks it; nothing is removed.
        resolvePath(context);
    }

    @Override
    protected void checkDirectory()
        throws QueryException
    {
        StorageContext storageContext = context;
        String s = resolvePath(storageContext);
        boolean flagged = isDirectoryFlagged(storageContext);
        PathInfo info = lookupPathInfo(s);
        if(info.kind == PathInfo.Kind.NOT_FOUND)
        {
            // A missing directory-style path is accepted without an error unless the flag is set
            // or the lookup error has code 0x80003.
            if(!flagged && pathKind(s) == PathInfo.Kind.DIRECTORY && (info.error == null || info.error.getCode() != 0x80003))
                return;
            throw notFoundError(s, "directory", info.error);
        }
        if(info.kind != PathInfo.Kind.DIRECTORY)
            throw notDirectoryError(s, info.error);
        Settings settings = createConfig();
        StorageRequest request = new StorageRequest(connector, settings, s);
        // IncludeSubdirectories is forced to false on the request as well as in createConfig.
        request.setProperty("IncludeSubdirectories", "false");
        StorageFolder folder = request.getFolder();
        FileItem item = new FileItem(folder, request.getFileName());
        StorageBrowser browser = request.createBrowser();
        try
        {
            boolean empty = browser.list(item).isEmpty();
            // With the flag set, an empty listing counts as an error.
            if(flagged && empty)
                throw emptyDirectoryError(s);
        }
        catch(StorageException exception)
        {
            // When the flag is off, listing errors with code 0x80001 or 0x80002 on a
            // directory-style path are ignored; all other errors propagate.
            if(!flagged && (exception.getCode() == 0x80001 || exception.getCode() == 0x80002) && PathUtil.isDirectoryPath(item.getPath()))
                return;
            throw exception;
        }
        finally
        {
            // Closes the browser on every exit, including the early return above.
            browser.close();
        }
    }

    protected boolean isDirectoryFlagged(StorageContext storageContext)
        throws QueryException
    {
        return false;
    }

    @Override
    protected void checkFile()
        throws QueryException
    {
        StorageContext storageContext = context;
        String s = resolvePath(storageContext);
        PathInfo info = lookupPathInfo(s);
        if(info.kind == PathInfo.Kind.NOT_FOUND)
            throw notFoundError(s, "file", info.error);
        if(info.kind != PathInfo.Kind.FILE)
        {
            throw notFileError(s, info.error);
        } else
        {
            // Only an existing file reaches deletion; a directory or any other kind raises
            // notFileError.
            deleteFile();
            return;
        }
    }

    @Override
    protected void checkFileOrDirectory()
        throws QueryException
    {
        StorageContext storageContext = context;
        String s = resolvePath(storageContext);
        PathInfo info = lookupPathInfo(s);
        if(info.kind == PathInfo.Kind.NOT_FOUND)
        {
            if(!isDirectoryFlagged(storageContext) && pathKind(s) == PathInfo.Kind.DIRECTORY && (info.error == null || info.error.getCode() != 0x80003))
                return;
            throw notFoundError(s, "file or directory", info.error);
        } else
        {
            // Any existing entry, whether file or directory, goes on to deleteFile.
            deleteFile();
            return;
        }
    }

    protected void deleteFile()
        throws QueryException
    {
        deleteFromStore(context);
    }

    @Override
    protected void deletePath()
        throws QueryException
    {
        // Looks up the path but discards the result, so only validation, access and lookup errors
        // surface.
        lookupPathInfo(resolvePath(context));
    }

    // Deletes the first listed entry that is not a directory; an error is rethrown only if no entry could be deleted.
    protected void deleteFromStore(StorageContext storageContext)
        throws QueryException
    {
        try
        {
            // These properties hold only while the deletion runs, and the finally block resets
            // them to empty strings.
            storageContext.setProperty("__TypeDetectionScheme", "None");
            storageContext.setProperty("__IncludeSubdirectories", "false");
            StoredItem items[];
            if(isSubdirectoryIncluded(storageContext))
                items = storageContext.listRecursive(storageContext.getPath(), storageContext.getPattern(), null);
            else
                items = storageContext.list(storageContext.getPath(), storageContext.getPattern(), null);
            if(items.length > 0)
            {
                Exception exception = null;
                // Tries the listed entries in order and stops after the first non-directory that
                // is deleted. Directories are skipped, so if every entry is a directory nothing is
                // deleted and no error is raised.
                for(int i = 0; i < items.length; i++)
                    try
                    {
                        StoredItem storedItem = items[i];
                        if(!storedItem.isDirectory())
                        {
                            storageContext.delete(storedItem.getLocation(), storedItem.getName(), storedItem.getId());
                            exception = null;
                            break;
                        }
                    }
                    catch(Exception deleteException)
                    {
                        // Keeps only the first failure. A later successful delete clears it, so
                        // the error is thrown only when no deletion worked.
                        if(exception == null)
                            exception = deleteException;
                    }

                if(exception != null)
                    throw exception;
            }
        }
        catch(Exception failure)
        {
            // Listing and deletion failures both leave here wrapped by ExceptionWrapper.
            throw ExceptionWrapper.wrap(failure);
        }
        finally
        {
            storageContext.setProperty("__TypeDetectionScheme", "");
            storageContext.setProperty("__IncludeSubdirectories", "");
            try
            {
                // Errors from releasing the resource are swallowed so they cannot replace the
                // result of the deletion.
                ResourceHandle handle = storageContext.getResource();
                if(handle != null)
                    handle.release();
            }
            catch(Exception ignored) { }
        }
    }

    protected boolean isSubdirectoryIncluded(StorageContext storageContext)
        throws QueryException
    {
        return isDirectoryFlagged(storageContext);
    }

    protected String resolvePath(StorageContext storageContext)
        throws QueryException
    {
        // Every path-based check goes through here, so each resolved path is validated and
        // access-checked before any storage use.
        String s = PathUtil.resolvePath(storageContext, null);
        registerPath(storageContext, s);
        return s;
    }

    protected void registerPath(StorageContext storageContext, String s)
        throws QueryException
    {
        PathValidator.validate(s);
        AccessCheck accessCheck = AccessCheck.forPath(s, storageContext);
        accessCheck.check(s);
    }

    protected PathInfo lookupPathInfo(String s)
        throws QueryException
    {
        Settings settings = createConfig();
        StorageRequest request = new StorageRequest(connector, settings, s);
        StorageFolder folder = request.getFolder();
        FileItem item = new FileItem(folder, request.getFileName());
        StorageBrowser browser = request.createBrowser();
        try
        {
            // The finally block still closes the browser after getInfo returns.
            return browser.getInfo(item);
        }
        finally
        {
            browser.close();
        }
    }

    private static PathInfo.Kind pathKind(String s)
    {
        // Classifies by form alone, without touching storage: a trailing separator or a
        // directory-style path counts as a directory, and anything else counts as a file.
        return StringUtil.endsWithSeparator(s) || PathUtil.isDirectoryPath(s) ? PathInfo.Kind.DIRECTORY : PathInfo.Kind.FILE;
    }

    protected Settings createConfig()
        throws QueryException
    {
        // Builds settings from the connector, applies the context-specific values, and sets
        // IncludeSubdirectories to false last so nothing applied earlier can override it.
        Settings settings = connector.createSettings();
        StringUtil.copySettings(connector.getSettings(), settings, false);
        applyConfig(settings);
        settings.set("IncludeSubdirectories", "false");
        return settings;
    }

    protected void applyConfig(Settings settings)
        throws QueryException
    {
        PathUtil.applySettings(connector, settings, context);
    }
}
