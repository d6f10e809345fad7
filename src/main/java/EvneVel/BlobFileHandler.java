/*
 * Adapts a blob storage client to the FileHandler operations by splitting each path into a
 * container and a normalized blob prefix. getFileStatus, listDirectory, deleteFile and
 * createDirectory all reuse the one blobClient and set its container, prefix or range before each
 * request, so those settings carry over between calls. createDirectory downloads a blob into the
 * shared TransferContext in ranges and keeps nextOffset and lastMarker between calls, so a failed
 * transfer can resume. resetState clears that resume point on flush, or when the credential object
 * has changed since it was cached.
 */
package EvneVel;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BlobFileHandler implements FileHandler
{
    private final BlobClient blobClient;
    private final ConnectionOptions options;
    private final TransferContext context;
    /**
     * Index of the last byte to download. Zero means no size has been fetched yet; a one-byte blob
     * also gives zero, which only causes its size to be fetched again.
     */
    private long lastMarker = 0;
    /**
     * Offset of the next byte to request. It outlives a failed createDirectory call so the next
     * call resumes from it.
     */
    private long nextOffset = 0;
    /**
     * Credential seen at construction or at the last reset; resetState compares against it to
     * detect a change of credential.
     */
    private Object cachedToken;

    public BlobFileHandler(ConnectionOptions options, TransferContext context) throws QueryException
    {
        this.options = options;
        this.context = context;

        blobClient = new BlobClient(options);
        // Falls back to the default credential so cachedToken matches what resetState later
        // computes the same way.
        cachedToken = options.getCredential();

        if (cachedToken == null)
        {
            cachedToken = options.getDefaultCredential();
        }
    }

    @Override
    public FileStatus getFileStatus(RemoteFile file) throws QueryException
    {
        String container = PathUtil.getContainer(file.getPath(), options.getRootPath());

        if (StringUtil.isEmpty(container))
            throw Errors.create("Blob container not specified.");

        // Attempt to check if the url is just the root container one.
        String prefix = PathUtil.normalize(file.getPath().substring(container.length()));
        // An empty prefix means the path names only the container, so container properties are
        // fetched instead of blob properties.
        if (StringUtil.isEmpty(prefix))
        {
            blobClient.setContainer(container);
            try {
                blobClient.fetchContainerProperties();
            } catch (Exception any) {
                blobClient.handleError(file.getPath(), any);
            }

            // No errors, so the prefix does exist and is a directory.
            return new FileStatus(FileStatus.Kind.DIRECTORY, null);
        }

        try
        {
            // Check if it is a simple blob.
            ensureContainer(file);
        }
        catch (CodedException error)
        {
            // Blob not found.
            if (error.getCode() == 524290)
            {
                // Test if it could be a directory...
                blobClient.setContainer(container);
                blobClient.setPrefix(prefix);
                blobClient.setDelimiter("/");
                // One result is enough to prove the prefix has content. With the "/" delimiter,
                // either a blob or a sub-prefix under it counts.
                blobClient.config("MaxResults=1");
                // Tests maximum 1 record.
                blobClient.config("StorePrefixList=true");

        	    try {
        	        blobClient.listBlobs();
        	    } catch (Exception any) {
        	        blobClient.handleError(file.getPath(), any);
        	    }
                // Blobs and sub-prefixes are summed because a folder may hold only nested folders,
                // which appear as prefixes and not as blobs.
                int directoryCount = blobClient.getBlobCount() + blobClient.getPrefixCount();

                if (directoryCount > 0)
                    return new FileStatus(FileStatus.Kind.DIRECTORY, null);
                else
                    return new FileStatus(FileStatus.Kind.NOT_FOUND, error);
            }
    
            // Any other error code is not a missing-blob case and is rethrown unchanged.
            throw error;
        }

        // A blob found by fetchBlobProperties can still be a directory if its resource-type header
        // says so.
        for(int e=0;e<blobClient.getHeaderCount();e++)
        {
            if ("x-ms-resource-type".equals(blobClient.getHeaderName(e)))
            {
                if (StringUtil.equals(blobClient.getHeaderValue(e), "directory", true))
                {
                    return new FileStatus(FileStatus.Kind.DIRECTORY, null);
                }
            }
        }

        // No errors, so the prefix does exist and is a document.
        return new FileStatus(FileStatus.Kind.FILE, null);
    }

    /**
     * Fetches the properties of the blob named by the path, which fills the client's headers read
     * by getFileStatus. Errors go through blobClient.handleError.
     */
    private void ensureContainer(RemoteFile file) throws QueryException
    {
        String container = PathUtil.getContainer(file.getPath(), options.getRootPath());

        if (StringUtil.isEmpty(container))
            throw Errors.create("Could not find Blob container!");

        String prefix = PathUtil.normalize(file.getPath().substring(container.length()));
        blobClient.setContainer(container);

        try {
            blobClient.fetchBlobProperties(prefix);
        } catch (Exception any) {
            blobClient.handleError(file.getPath(), any);
        }
    }

    @Override
    public void createDirectory(RemoteFile file) throws QueryException
    {
        // Keeps an unfinished transfer's offsets unless the credential object has changed, so a
        // retry with the same credential resumes.
        resetState(false);

        String path = file.getPath();
        String container = PathUtil.getContainer(path, options.getRootPath());

        if (StringUtil.isEmpty(container))
            throw Errors.create("Could not find Blob container!");

        String name = PathUtil.normalize(path.substring(container.length()));

        if (StringUtil.isEmpty(name))
            throw Errors.create("Could not find Blob path!");

        context.setActive(false);

        blobClient.setContainer(container);
        blobClient.setTarget(context);

        // Fetches the blob size only on a fresh transfer. The last index is size - 1, so a
        // 2,500,000,000-byte blob gives lastMarker 2,499,999,999, and an empty blob gives -1,
        // which skips the loop.
        if (lastMarker == 0)
        {
            try {
                blobClient.fetchBlobProperties(name);
            } catch (Exception any) {
                ErrorLog.trace(any);
                blobClient.handleError(name, any);
            }
            lastMarker = blobClient.getBlobSize(0) - 1;
        }

        try
        {
            // Transfer the blob in ranges, resuming at the last offset.
            while(nextOffset <= lastMarker)
            {
                final long startOffset = nextOffset;
                // Ranges are capped at 1,048,576,000 bytes. For lastMarker 2,499,999,999 the
                // ranges are 0-1,048,575,999, then 1,048,576,000-2,097,151,999, then
                // 2,097,152,000-2,499,999,999.
                final long stopOffset = Math.min(nextOffset + 1048576000L - 1, lastMarker);
                blobClient.setRange(startOffset + "-" + stopOffset);
                // Resetting before each range makes getBytesWritten count only the current range,
                // which the catch block adds to nextOffset.
                context.reset();
        
                try {
                    blobClient.downloadBlob(name);
                } catch (Exception any) {
                    ErrorLog.trace(any);
                    blobClient.handleError(name, any);
                }
        
                nextOffset = stopOffset+1;
            }
        }
        catch(Exception any)
        {
            // On failure, moves the resume point forward by the bytes the context has written of
            // the failed range. The context is then left as it is so the next call continues it.
            nextOffset += context.getBytesWritten();
            throw ExceptionUtil.wrap(any);
        }
        // Only reset context if successful!
        context.reset();
        // Clears the resume point after a complete transfer so the next call starts a new
        // download.
        nextOffset = 0;
        lastMarker = 0;
    }

    @Override
    public FilterList listDirectory(RemoteFile file) throws QueryException
    {
        String name = file.getPath();

        // A trailing slash makes the prefix match only entries inside the folder, not siblings
        // that share its name as a prefix.
        if (name.length() > 0 && !name.endsWith("/"))
        {
            name += "/";
        }

        String container = PathUtil.getContainer(name, options.getRootPath());

        if (StringUtil.isEmpty(container))
            throw Errors.create("Could not find Blob container!");

        String prefix = PathUtil.normalize(name.substring(container.length()));

        blobClient.setContainer(container);
        blobClient.setPrefix(prefix);
        blobClient.setDelimiter("/");
        // Asks the client to keep the sub-prefix list so the Prefix[i] lookups below work. The
        // finally block turns it off again.
        blobClient.config("StorePrefixList=true");

        final FilterList files = FileSupport.createList(options);

        try
        {
            do
            {
        	    try {
        	        blobClient.listBlobs();
        	    } catch (Exception any) {
        	        ErrorLog.trace(any);
        	        blobClient.handleError(prefix, any);
        	    }
                final int itemCount = blobClient.getBlobCount();
                final int prefixCount = blobClient.getPrefixCount();

                // Check if it is a single file,
                // in that case, the contents would have been returned.
                boolean isFile = (itemCount == 1 && prefixCount == 0 && prefix != null && 
                	             (blobClient.getBlobName(0).equals(prefix) || (blobClient.getBlobName(0) + "/").equals(prefix)) );

                if (isFile) {
                	// Just return the files
                	return files;
                }

                // Add files
                for (int i=0; i < itemCount; i++)
                {
                    // Names are made relative to the folder, e.g. prefix "a/" and blob "a/x.txt"
                    // give "x.txt". An empty result, the folder's own marker blob, is skipped.
                    String fileName = prefix != null ?
                    	blobClient.getBlobName(i).substring(prefix.length()) : blobClient.getBlobName(i);

                    if (!StringUtil.isEmpty(fileName))
                    {
                        // A missing creation or modification time is recorded as -1.
                        final long creationDate = !StringUtil.isEmpty(blobClient.getBlobCreated(i)) ? 
                            XmlRuntime.parseDateTime(blobClient.getBlobCreated(i)).getTimeInMillis() : -1;
                        final long modificationDate = !StringUtil.isEmpty(blobClient.getBlobModified(i)) ? 
                            XmlRuntime.parseDateTime(blobClient.getBlobModified(i)).getTimeInMillis() : -1;

                        files.addIfMatching(new RemoteFile(options.getHost(),
                    		container + "/" + blobClient.getBlobName(i), fileName, true, creationDate, modificationDate));
                    }
                }

                // Add directories
                for (int i=0; i < prefixCount; i++)
                {
                    final String subPrefix = blobClient.config("Prefix[" + i + "]");
                    // Sub-prefixes come back with a trailing slash, e.g. "a/sub/" under prefix
                    // "a/" becomes "sub/" and then "sub".
                    String subFolder = prefix != null ? subPrefix.substring(prefix.length()) : subPrefix;

                    // Strip the last '/'
                    if (StringUtil.endsWith(subFolder, "/", false))
                    {
                        subFolder = subFolder.substring(0, subFolder.length() - 1);
                    }

                    if (subFolder != null)
                    {
                        files.addIfMatching(new RemoteFile(options.getHost(),
            		        container + "/" + subPrefix, subFolder, false));
                    }
                }
            } while (!StringUtil.isEmpty(blobClient.getNextMarker()));
        }
        finally
        {
            blobClient.config("StorePrefixList=false");
        }

        return files;
    }

    @Override
    public void close()
    {
        if (context != null)
        {
            context.release();
        }

        try {
            // A ClientException from interrupting is logged quietly so close never throws it.
            blobClient.interrupt();
        } catch (ClientException quiet)
        {
            ErrorLog.quiet(quiet);

        }
    }

    @Override
    public boolean deleteFile(RemoteFile file)
    {
        String path = file.getPath();
        String container = PathUtil.getContainer(path, options.getRootPath());
        String name = PathUtil.normalize(path.substring(container.length()));

        try {
            blobClient.setContainer(container);
    
            try {
                blobClient.prepareBlob(name, 0, "", 15);
                blobClient.deleteBlob(name, 0);
            } catch (Exception any) {
                ErrorLog.trace(any);
                blobClient.handleError(name, any);
            }
    
            // Returns false instead of throwing: any exception from the delete is logged and
            // reported as failure.
            return true;
        } catch (Exception any) {
        	FileSupport.log(options.getLogger(), any);
            return false;
        }
    }

    @Override
    public void writeFile(RemoteFile file, InputStream file_data) throws QueryException 
    {
        String path = file.getPath();
        String container = PathUtil.getContainer(path, options.getRootPath());
        String name = PathUtil.normalize(path.substring(container.length()));
        // ChunkSize comes from the connection property, then the default property, then 64.
        int chunkSize = StringUtil.toInt(options.getProperty("ChunkSize"), 
    		StringUtil.toInt(options.getDefaultProperty("ChunkSize"), 64));

        // A chunk size of -1 selects a single upload on a separate client, which is disconnected
        // in finally. Any other value hands the stream to ChunkedUploader.
        if (chunkSize == -1) {
            final BlobClient blobClient = new BlobClient(options);
    
            try {
                blobClient.setContainer(container);
                blobClient.setOverwrite(true);
                blobClient.setInputStream(new BufferedInputStream(file_data));
                blobClient.uploadBlob(name, 0, 0);
            } catch (Exception any) {
                ErrorLog.trace(any);
                blobClient.handleError(name, any);
            } finally {
                try {
                    blobClient.disconnect();
                } catch (ClientException quiet) {
                    ErrorLog.quiet(quiet);
                }
            }
        } else {
        	new ChunkedUploader(options).upload(container, name, file_data);
        }
    }

    @Override
    public void flush()
    {
        // Forces the resume offsets back to zero so the next download starts from the beginning.
        resetState(true);

        if (context != null)
        {
            context.reset();
        }

        try {
            blobClient.disconnect();
        } catch (ClientException quiet)
        {
            ErrorLog.quiet(quiet);
        }
    }

    private void resetState(boolean force)
    {
        Object newToken = options.getCredential();
        if (newToken == null)
        {
            newToken = options.getDefaultCredential();
        }
        
        // Credentials are compared by reference, so only a different object, not an equal value,
        // clears the offsets.
        if (force || cachedToken != newToken)
        {
            nextOffset = 0;
            lastMarker = 0;
            cachedToken = newToken;
        }
    }
}
