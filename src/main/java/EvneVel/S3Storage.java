/*
 * Serves the external-storage operations from an S3 bucket through one S3Client shared by every
 * call. Status checks test the bucket or send a HEAD for the key, then probe a one-object listing
 * to tell folders from missing keys. Listing walks the object pages and, for non-recursive
 * queries, the delimiter prefixes; fetch, delete and upload map to object calls. Listing calls set
 * the client's prefix, delimiter and StorePrefixList themselves, resetting delimiter and
 * StorePrefixList in finally blocks. Failures go through mapError, which turns NoSuchBucket and
 * 404 messages into not-found errors.
 */
package EvneVel;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Represents amazon S3 storage provider - adapter to the S3Client class. 
 */
public class S3Storage implements ExternalStorage
{
    /**
     * Class constructor.
     */
    public S3Storage (
        StorageSettings settings, 
        ProgressListener progressListener
        )
        throws QueryException
    {
        // This constructor leaves request signing enabled.
        this (settings, progressListener, false);
    }

    /**
     * Class constructor.
     */
    public S3Storage (
        StorageSettings settings, 
        ProgressListener progressListener,
        boolean disableSignature
        )
        throws QueryException
    {
        this.settings = settings;
        this.listener = progressListener;
        
        // The client is created once and reused by every operation, so settings applied to it by
        // one call remain on it for later calls.
        client = new S3Client (settings, disableSignature);
    }

    
    //region ExternalStorage Members

    /**
     * Gets node status. 
     * @param node Node.
     */
    @Override
    public NodeStatus getStatus (StorageNode node) throws QueryException
    {
        String objectKey = node.getPath (); 
            
        // An empty key addresses the bucket itself. A missing bucket is reported as NOT_FOUND with
        // an error attached rather than thrown, and an existing bucket as a DIRECTORY.
        if (StringHelper.isNullOrEmpty (objectKey))
        {
            boolean exists;
            try {
                exists = client.bucketExists ();
            }
            catch (Exception ex)
            {
                throw mapError (node, ex);
            }
            
            if (!exists)
                return new NodeStatus (NodeStatus.Kind.NOT_FOUND, StorageErrors.resourceNotFound ("bucket", client.getBucket (), null));
                
            return new NodeStatus (NodeStatus.Kind.DIRECTORY, null);
        }
        
        try
        {
            // send the HEAD request
            client.headObject (objectKey);
        }
        catch (Exception ex)
        {
            QueryException rdfEx = mapError (node, ex);
            
            if (rdfEx instanceof ConnectorException)
            {
                ConnectorException nfEx = (ConnectorException)rdfEx;
                // Only a connector error with code 524290 leads to the folder probe; every other
                // failure is rethrown after mapping.
                if (nfEx.getErrorCode () == 524290)
                {
                    // We could not find an object with the specified key
                    // let's check if there is an object in a sub-folder
                    // and in that case display this path as a directory

                    if (!PathHelper.isFolderPath (objectKey))
                        client.setPrefix (objectKey + '/');
                    else
                        client.setPrefix (objectKey);
                    
                    // The delimiter and prefix list are reset after this probe, so the listing
                    // state does not persist on the shared client.
                    client.setDelimiter ("/");
                    
                    // store the folders list
                    client.config ("StorePrefixList=true");
                        
                    // list at most one object
                    client.config ("MaxObjects=1");
                        
                    boolean isDirectory;
                    try {
                        // The key counts as a directory when the probe finds any object or any
                        // common prefix under it. For example, key docs with an object docs/a.txt
                        // gives DIRECTORY, while nothing under docs/ gives NOT_FOUND carrying the
                        // HEAD error.
                        client.listObjects ();
                        isDirectory = client.getObjectCount () > 0
                            || StringHelper.toInt (client.config ("PrefixCount"), 0) > 0;
                    }
                    catch (Exception kex) 
                    {
                        throw mapError (node, kex);
                    }
                    finally {
                        client.setDelimiter (null);
                        client.config ("StorePrefixList=false");
                    }
                    
                    if (isDirectory)
                        return new NodeStatus (NodeStatus.Kind.DIRECTORY, null);
                    else
                        return new NodeStatus (NodeStatus.Kind.NOT_FOUND, rdfEx);
                }
            }
            
            throw rdfEx;
        }

        // After a successful HEAD the response headers decide the kind. Header names are matched
        // with equals, so their case must be exactly Content-Type and Content-Length.
        for (int i = 0; i < client.getHeaderCount (); i++)
        {
            String headerName = client.getHeaderName (i);
            if ("Content-Type".equals (headerName))
            {
                String contentType = client.getHeaderValue (i);
                
                // directory placeholder content type
                if (StringHelper.startsWith (contentType, "application/x-directory", true))
                    return new NodeStatus (NodeStatus.Kind.DIRECTORY, null);
            }
            
            if ("Content-Length".equals (headerName))
            {
                String contentLength = client.getHeaderValue (i);
                
                // an empty object with a folder key is a directory
                if ("0".equals (contentLength) && PathHelper.isFolderPath (objectKey))
                    return new NodeStatus (NodeStatus.Kind.DIRECTORY, null);
            }
        }

        // Any other combination of headers, including none at all, makes the key a file.
        return new NodeStatus (NodeStatus.Kind.FILE, null);
    }


    /**
     * Download node data.
     * @param node Node.
     */
    @Override
    public void fetch (StorageNode node) throws QueryException
    {
        try {
            // This check throws inside the try, so even this error is passed through mapError.
            if (StringHelper.isGoogleAppEngine ())
                throw StorageErrors.error (
                    "The download operation is not supported for the GAE platform.");
            
            if (!StringHelper.isNullOrEmpty (settings.get ("Range")))
                client.setRange (settings.get ("Range"));
            
            // Only AllowTransferEventOnly is switched back in the finally block; the transfer
            // limit and the listener stay on the client.
            client.config ("TransferredDataLimit=10000000");
            client.config ("AllowTransferEventOnly=true");
            client.setListener (listener);
            
            String objectKey = node.getPath ();
            // A null key downloads nothing and raises no error.
            if (objectKey != null)
                client.getObject (objectKey);
        }
        catch (Exception ex) {
            throw mapError (node, ex); 
        }
        finally {
            client.config ("AllowTransferEventOnly=false");
        }
    }

    /**
     * List object properties.
     * @param node Node.
     */
    @Override
    public NodeCollection listChildren (StorageNode node)
                    throws QueryException
    {
        // list under the folder prefix
        String folder = node.getPath ();
        // Appending the slash keeps the prefix to keys inside the folder, so reports becomes
        // reports/. An empty path lists from the bucket root.
        if (folder.length () > 0 && !folder.endsWith ("/"))
            folder += '/';

        client.setPrefix (folder);
        client.config ("AccumulatePages=false");
                
        // Recursive queries send no delimiter, so every key under the prefix comes back as an
        // object and no prefix entries are added.
        boolean folderIsNotDelimiter = PathHelper.isRecursive (settings);
        if (!folderIsNotDelimiter)
        {
            // use delimiter when we have a non-recursive query
            client.setDelimiter ("/");
            client.config ("StorePrefixList=true");
        }
        
        NodeCollection collection = StorageHelper.createCollection (settings);

        try
        {
            String exclude = settings.getConfigValue ("ExcludeStorageClasses");
            boolean filterByClass = !StringHelper.isNullOrEmpty (exclude);
            
            // Pages are read until getNextMarker is empty after a call to listObjects.
            do
            {
                // continue listing while there is a next page marker
                client.listObjects ();

                for (int i = 0; i < client.getObjectCount (); i++)
                {
                    boolean filtered = false;
                    if (filterByClass)
                    {
                        // A storage class equal to any comma-separated entry, ignoring case, drops
                        // that object from the result.
                        String [] classes = StringHelper.split (exclude, true, ",", true);
                        String storageClass = client.getStorageClass (i);
                        
                        for (String cls : classes)
                        {
                            if (StringHelper.equalsIgnoreCase (storageClass, cls))
                            {
                                filtered = true;
                                break;
                            }
                        }
                    }
                    
                    if (!filtered)
                    {
                        String key = client.getObjectKey (i);
                        String nodeName = key;
                        // A key ending in a slash is a folder placeholder. The slash is trimmed
                        // before the last segment is taken, so a/b/c/ gives name c with isfile
                        // false, and a/b.txt gives b.txt.
                        boolean isfile = !nodeName.endsWith ("/");
                        
                        if (!isfile)
                            nodeName = nodeName.substring (0, nodeName.length () - 1);
                        
                        int pathSeparatorIndex = nodeName.lastIndexOf ('/');
                        if (pathSeparatorIndex != -1)
                            nodeName = nodeName.substring (pathSeparatorIndex + 1);

                        // object size, -1 when unknown
                        long fileSize = -1;
                        // The size stays -1 when the client returns no size text; otherwise
                        // DataSize parses that text into bytes.
                        if (!StringHelper.isNullOrEmpty (client.getObjectSize (i)))
                            fileSize = DataSize.parse (client.getObjectSize (i)).getBytes ();
                        
                        // The full key is kept as the node path, while the last segment becomes
                        // its name.
                        StorageNode item = new StorageNode (
                            settings.getStorageId (), 
                            key, 
                            nodeName,
                            isfile,
                            fileSize);
                        collection.addIfMatching (item);
                    }
                }
                
                // Prefixes are added after each page's objects, so folders from every page are
                // included.
                if (!folderIsNotDelimiter)
                    addPrefixes (collection);
            }
            while (!StringHelper.isNullOrEmpty (client.getNextMarker ()));                
        }
        catch (Exception ex)
        {
            // Client exceptions are recorded in the error trace before being mapped and rethrown.
            if (ex instanceof ClientException)
                ErrorTrace.record (ex);
            throw mapError (node, ex); 
        }
        finally {
            // The prefix is not reset here; the next listing call sets its own.
            client.setDelimiter (null);
            client.config ("StorePrefixList=false");
        }
        
        return collection;
    }

    /**
     * Turns each common prefix stored by the last listing into a folder node. Prefix a/b/ gives
     * name b with path a/b/, and a prefix that reduces to an empty name, such as a lone slash, is
     * skipped.
     */
    private void addPrefixes (NodeCollection collection)
                        throws QueryException
    {
        // A missing or non-numeric PrefixCount is read as 0, so no folders are added.
        int count = StringHelper.toInt (client.config ("PrefixCount"), 0);
        
        for (int i = 0; i < count; i++)
        {
            // retrieve the prefix
            String fullName = client.config ("Prefix[" + i + "]");
            
            String nodeName = fullName.endsWith ("/") ?
                fullName.substring (0, fullName.length () - 1) :
                fullName;
                
            int pathSeparatorIndex = nodeName.lastIndexOf ('/');
            if (pathSeparatorIndex != -1)
                nodeName = nodeName.substring (pathSeparatorIndex + 1);
            
            if (!StringHelper.isNullOrEmpty (nodeName))
            {
                // and add a folder to the collection
                StorageNode item = new StorageNode (
                    this.settings.getStorageId (), 
                    fullName, 
                    nodeName,
                    false);
                collection.addIfMatching (item);
            }
        }
    }

    /**
     * Close the connection, flush data, release resources.
     */
    @Override
    public void close ()
    {
        if (listener != null)
            listener.close ();
        
        try {
            // A disconnect failure is only logged as a warning, so close does not throw
            // ClientException after the listener has been closed.
            client.disconnect ();
        }
        catch (ClientException rex) {
            ErrorTrace.warn (rex);
        }
    }

    
    /**
     * Delete file.
     * @param node Node.
     */
    @Override
    public boolean delete (StorageNode node)
    {
        try {
            String objectKey = node.getPath ();
            // A null key returns false without calling the client.
            if (objectKey == null)
                return false;
            
            client.deleteObject (objectKey);
            
            return true;
        }
        catch (Exception ex)
        {
            // Failures are recorded, logged and reported as false instead of thrown.
            ErrorTrace.record (ex);
            StorageHelper.logError (settings.getQueryLog (), ex);
            return false;
        }

    }

    /**
     * Upload stream to node.
     * @param node Node.
     * @param sourceData Data to upload.
     */
    @Override
    public void writeStream (StorageNode node, InputStream sourceData) throws QueryException
    {
        // The ChunkSize setting wins, then the ChunkSize config value, then 5. Only -1 selects a
        // single PUT, so a value of 0 still takes the chunked path.
        int blockSize = StringHelper.toInt (
            settings.get ("ChunkSize"), 
            StringHelper.toInt (
                settings.getConfigValue ("ChunkSize"), 
                5));
        
        String objectKey = node.getPath ();
        
        // single request upload when chunking is disabled
        if (blockSize == -1)
        {
            // The single upload goes through the main client, signed as its other requests are.
            S3Client uploader = client;
            // The stream is wrapped for buffering, and the content type comes from the key's
            // extension together with the ExtensionMap setting.
            uploader.setUploadStream (new BufferedInputStream (sourceData));
            uploader.setContentType (MimeTypes.getContentType (objectKey, settings.get ("ExtensionMap")));
            
            try {
                uploader.putObject (objectKey);
            }
            catch (ClientException rex) {
                throw mapError (node, rex);
            }
        }
        else
        {
            // use chunked upload
            S3ChunkedUploader chunkedUploader = new S3ChunkedUploader (settings);
            // Chunked uploads go through a separate S3ChunkedUploader built from the settings, so
            // they bypass the shared client and listener, and their errors skip mapError.
            chunkedUploader.upload (objectKey, sourceData);
        }
    }
    
    /**
     * Flush buffered data to node.
     */
    @Override
    public void flush ()
    {
        if (listener != null)
            listener.flush ();

        try {
            // As in close, a client flush failure is only logged as a warning.
            client.flush ();
        }
        catch (ClientException rex) {
            ErrorTrace.warn (rex);
        }
    }

    //endregion
    
    
    //region Object properties
    
    private QueryException mapError (StorageNode node, Exception ex)
    {
        // Classification looks only at the exception message. A message starting with NoSuchBucket
        // names the bucket, one containing 404 Not Found names the node path, and anything else is
        // converted generically.
        String msg = StringHelper.getMessage (ex);
        if (StringHelper.startsWith (msg, "NoSuchBucket", false))
            return StorageErrors.resourceNotFound (
                "bucket", 
                client.getBucket (),
                ex);

        if (StringHelper.contains (msg, "404 Not Found", true))
        {
            return StorageErrors.notFound (
                node.getPath (),
                ex);
        }
            
        return ExceptionHelper.toQueryException (ex);
    }
    
    //endregion
    
    //region private members

    private final S3Client client;
    private final StorageSettings settings;
    private final ProgressListener listener;
    
    //endregion
}
