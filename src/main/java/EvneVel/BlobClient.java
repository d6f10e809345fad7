package EvneVel;

import com.azure.core.http.HttpHeader;
import com.azure.core.http.rest.PagedResponse;
import com.azure.core.http.rest.Response;
import com.azure.core.util.BinaryData;
import com.azure.core.util.Context;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.models.BlobItem;
import com.azure.storage.blob.models.BlobProperties;
import com.azure.storage.blob.models.BlobRange;
import com.azure.storage.blob.models.BlobRequestConditions;
import com.azure.storage.blob.models.BlobStorageException;
import com.azure.storage.blob.models.ListBlobsOptions;
import com.azure.storage.blob.options.BlobParallelUploadOptions;
import com.azure.storage.blob.specialized.BlobLeaseClient;
import com.azure.storage.blob.specialized.BlobLeaseClientBuilder;
import com.azure.storage.common.StorageSharedKeyCredential;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The program's client of an Azure Blob Storage account, handing on to the Azure SDK. It keeps its
 * settings (container, prefix, delimiter, range, target, ...) from one call to the next, and the
 * results of the last call: the blobs and prefixes of a listing page with the marker of the next
 * page, or the blob and response headers of a property lookup. The account is AzureStorageAccount,
 * signed for with AzureAccessKey or else AzureSharedAccessSignature; StorageBaseURL, when set, is
 * the account's endpoint.
 */
public class BlobClient
{
    private final BlobServiceClient service;
    private BlobContainerClient container;
    private String prefix;
    private String delimiter;
    private String marker;
    private int maxResults;
    private boolean storePrefixList;
    private String range;
    private TransferContext target;
    private boolean overwrite;
    private InputStream input;
    private String leaseId;
    private String leaseBlob;
    /**
     * Volatile because the transfer's streams read it while interrupt may set it from another
     * thread.
     */
    private volatile boolean interrupted;

    private final Vector<String> blobNames = new Vector<String>();
    private final Vector<String> blobCreated = new Vector<String>();
    private final Vector<String> blobModified = new Vector<String>();
    private final Vector<Long> blobSizes = new Vector<Long>();
    private final Vector<String> prefixes = new Vector<String>();
    private final Vector<String> headerNames = new Vector<String>();
    private final Vector<String> headerValues = new Vector<String>();

    public BlobClient(ConnectionOptions options) throws QueryException
    {
        String account = options.getProperty("AzureStorageAccount");
        String endpoint = options.getProperty("StorageBaseURL");
        if(StringUtil.isEmpty(account))
            throw Errors.create("AzureStorageAccount must be set to connect to Azure Blob Storage.");
        BlobServiceClientBuilder builder = new BlobServiceClientBuilder()
            .endpoint(StringUtil.isEmpty(endpoint) ? "https://" + account + ".blob.core.windows.net" : endpoint);
        try
        {
            // The access key is used before the SAS token; with neither, the client is built with
            // no credential.
            if(options.getCredential() != null)
                builder.credential(new StorageSharedKeyCredential(account, (String) options.getCredential()));
            else if(options.getDefaultCredential() != null)
                builder.sasToken((String) options.getDefaultCredential());
            service = builder.buildClient();
        }
        catch(RuntimeException ex)
        {
            // Failures while building the SDK client become a QueryException.
            throw new QueryException("rsb:storage", "The Azure Blob Storage client could not be set up: " + StringUtil.describe(ex));
        }
    }

    public void setContainer(String name)
    {
        container = service.getBlobContainerClient(PathUtil.normalize(name));
        // A marker belongs to its container, so changing the container starts listings over.
        marker = null;
    }

    /**
     * Sets the prefix of the blobs listed; a new listing starts at its first page.
     */
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
        marker = null;
    }

    public void setDelimiter(String delimiter)
    {
        this.delimiter = delimiter;
        marker = null;
    }

    /**
     * Sets a setting given as Name=Value, or reads one given as Name: MaxResults (the size of a
     * listing page, 0 for the service's), StorePrefixList (whether a listing keeps the prefixes it
     * finds), and Prefix[i] (the i-th prefix kept, read only).
     */
    public String config(String setting) throws QueryException
    {
        int at = setting.indexOf('=');
        String name = at < 0 ? setting.trim() : setting.substring(0, at).trim();
        // Without '=' the value is null and the setting is only read.
        String value = at < 0 ? null : setting.substring(at + 1).trim();
        if(name.equalsIgnoreCase("MaxResults"))
        {
            if(value != null)
                maxResults = StringUtil.toInt(value, 0);
            return String.valueOf(maxResults);
        }
        if(name.equalsIgnoreCase("StorePrefixList"))
        {
            if(value != null)
                storePrefixList = StringUtil.toBoolean(value, false);
            return String.valueOf(storePrefixList);
        }
        // Prefix[i] cannot be set; with a value it falls through to the error.
        if(value == null && name.regionMatches(true, 0, "Prefix[", 0, 7) && name.endsWith("]"))
        {
            // "Prefix[" is 7 characters, so Prefix[3] gives index 3; an index out of range also
            // ends in the error.
            int index = StringUtil.toInt(name.substring(7, name.length() - 1), -1);
            if(index >= 0 && index < prefixes.size())
                return prefixes.get(index);
        }
        throw new QueryException("rsb:storage", "The blob client setting " + setting + " is not known.");
    }

    public void fetchContainerProperties()
    {
        // setContainer must have been called first; container is null until then.
        clearResults();
        keepHeaders(container.getPropertiesWithResponse(null, null, Context.NONE));
    }

    /**
     * Looks up the blob: its size and times become the first blob of the results, and the
     * response's headers are kept.
     */
    public void fetchBlobProperties(String name)
    {
        clearResults();
        Response<BlobProperties> response = container.getBlobClient(name).getPropertiesWithResponse(null, null, Context.NONE);
        BlobProperties properties = response.getValue();
        addBlob(name, properties.getCreationTime(), properties.getLastModified(), properties.getBlobSize());
        keepHeaders(response);
    }

    /**
     * Lists a page of the blobs under the prefix, up to the delimiter: the first page, or the page
     * the marker of the last one names.
     */
    public void listBlobs()
    {
        clearResults();
        // An empty prefix is sent as none, so the whole container is listed.
        ListBlobsOptions listing = new ListBlobsOptions().setPrefix(StringUtil.isEmpty(prefix) ? null : prefix);
        if(maxResults > 0)
            listing.setMaxResultsPerPage(maxResults);
        // With a delimiter, names past it are folded into prefix entries instead of blobs.
        Iterator<PagedResponse<BlobItem>> pages = (StringUtil.isEmpty(delimiter) ? container.listBlobs(listing, null) : container.listBlobsByHierarchy(delimiter, listing, null))
            .iterableByPage(marker).iterator();
        // Cleared before fetching, so a failure or an empty result leaves it null and the next
        // call starts at the first page.
        marker = null;
        if(!pages.hasNext())
            return;
        PagedResponse<BlobItem> page = pages.next();
        for(BlobItem item : page.getValue())
        {
            // isPrefix may be null for a plain blob; Boolean.TRUE.equals treats that as false.
            if(Boolean.TRUE.equals(item.isPrefix()))
            {
                // Without StorePrefixList, prefixes are dropped and getPrefixCount stays 0.
                if(storePrefixList)
                    prefixes.add(item.getName());
            }
            else
                addBlob(item.getName(), item.getProperties().getCreationTime(), item.getProperties().getLastModified(), item.getProperties().getContentLength());
        }
        // Null when this was the last page.
        marker = page.getContinuationToken();
    }

    public int getBlobCount()
    {
        return blobNames.size();
    }

    public int getPrefixCount()
    {
        return prefixes.size();
    }

    public String getBlobName(int index)
    {
        return blobNames.get(index);
    }

    /**
     * The creation time of the blob in RFC 1123 form; null when the service gave none.
     */
    public String getBlobCreated(int index)
    {
        return blobCreated.get(index);
    }

    public String getBlobModified(int index)
    {
        return blobModified.get(index);
    }

    public long getBlobSize(int index)
    {
        return blobSizes.get(index);
    }

    /**
     * The marker of the next page of the listing; null after its last page.
     */
    public String getNextMarker()
    {
        return marker;
    }

    public int getHeaderCount()
    {
        return headerNames.size();
    }

    /**
     * The name of a response header, in lower case.
     */
    public String getHeaderName(int index)
    {
        return headerNames.get(index);
    }

    public String getHeaderValue(int index)
    {
        return headerValues.get(index);
    }

    /**
     * Sets the bytes a download reads, as first-last with both ends counted; empty for the whole
     * blob.
     */
    public void setRange(String range)
    {
        this.range = range;
    }

    public void setTarget(TransferContext target)
    {
        this.target = target;
    }

    /**
     * Writes the range of the blob to the target.
     */
    public void downloadBlob(String name)
    {
        // Reset at the start of each transfer, so an interrupt before this call does not stop it.
        interrupted = false;
        BlobRange bytes = null;
        if(!StringUtil.isEmpty(range))
        {
            int dash = range.indexOf('-');
            // 0-99 gives offset 0 and count 100; a range with no '-' or with non-numbers throws
            // here.
            long first = Long.parseLong(range.substring(0, dash).trim());
            long last = Long.parseLong(range.substring(dash + 1).trim());
            bytes = new BlobRange(first, last - first + 1);
        }
        // The target is taken now; calling setTarget during the download does not redirect it.
        final TransferContext sink = target;
        OutputStream out = new OutputStream()
        {
            @Override
            public void write(int b) throws IOException
            {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException
            {
                // Checked on every write, so interrupt stops the download at its next chunk.
                if(interrupted)
                    throw new InterruptedIOException("The download was interrupted.");
                try
                {
                    sink.write(data, offset, length);
                }
                catch(QueryException ex)
                {
                    // OutputStream.write may only throw IOException, so the sink's QueryException
                    // is wrapped.
                    throw new IOException(ex.getMessage(), ex);
                }
            }
        };
        container.getBlobClient(name).downloadStreamWithResponse(out, bytes, null, null, false, null, Context.NONE);
    }

    /**
     * Takes a lease on the blob for the seconds of the duration (15 to 60, or -1 for one without
     * end), with the lease id proposed (empty for one the service picks); a later deleteBlob of the
     * blob sends it. The timeout is in seconds, 0 for none.
     */
    public void prepareBlob(String name, int timeout, String proposedLeaseId, int duration)
    {
        BlobLeaseClient lease = new BlobLeaseClientBuilder().blobClient(container.getBlobClient(name))
            .leaseId(StringUtil.isEmpty(proposedLeaseId) ? null : proposedLeaseId).buildClient();
        leaseId = lease.acquireLeaseWithResponse(duration, null, seconds(timeout), Context.NONE).getValue();
        // Only one lease is kept; a new one replaces any earlier one, which disconnect then no
        // longer releases.
        leaseBlob = name;
    }

    /**
     * Deletes the blob, with the lease prepareBlob took on it. The timeout is in seconds, 0 for none.
     */
    public void deleteBlob(String name, int timeout)
    {
        BlobRequestConditions conditions = new BlobRequestConditions();
        // The lease id is sent only for the blob it was taken on.
        if(leaseId != null && name.equals(leaseBlob))
            conditions.setLeaseId(leaseId);
        container.getBlobClient(name).deleteWithResponse(null, conditions, seconds(timeout), Context.NONE);
        // Reached only when the delete did not throw; the lease is then forgotten.
        if(name.equals(leaseBlob))
            leaseId = leaseBlob = null;
    }

    public void setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
    }

    public void setInputStream(InputStream input)
    {
        this.input = input;
    }

    /**
     * Uploads the input stream as the blob in one request, replacing one there only with overwrite
     * set. The timeout is in seconds, 0 for none; the length is the input's when known, else 0.
     */
    public void uploadBlob(String name, int timeout, int length)
    {
        interrupted = false;
        // Wrapped so that interrupt fails the next read; setInputStream must have been called
        // first.
        InputStream data = watch(input);
        BlobParallelUploadOptions upload = new BlobParallelUploadOptions(length > 0 ? BinaryData.fromStream(data, (long) length) : BinaryData.fromStream(data));
        // If-None-Match: * makes the service refuse the upload when the blob already exists.
        if(!overwrite)
            upload.setRequestConditions(new BlobRequestConditions().setIfNoneMatch("*"));
        container.getBlobClient(name).uploadWithResponse(upload, seconds(timeout), Context.NONE);
    }

    /**
     * Uploads a block of the blob, not yet part of it: commitBlocks makes the blocks its content.
     */
    public void stageBlock(String name, String blockId, byte[] data, int length)
    {
        interrupted = false;
        // Copies the first length bytes, so data may be a larger buffer that is used again.
        container.getBlobClient(name).getBlockBlobClient().stageBlock(blockId, BinaryData.fromBytes(java.util.Arrays.copyOf(data, length)));
    }

    /**
     * Makes the staged blocks, in order, the content of the blob, replacing one there only with
     * overwrite set.
     */
    public void commitBlocks(String name, List<String> blockIds)
    {
        // With overwrite false, the commit fails when the blob already exists.
        container.getBlobClient(name).getBlockBlobClient().commitBlockList(blockIds, overwrite);
    }

    /**
     * Throws the error of a call on the path as the program's error: code 524290 when the blob or
     * container does not exist, else the service's refusal or the failure as it is. It always
     * throws.
     */
    public void handleError(String path, Exception error) throws QueryException
    {
        // Errors that are already the program's go out unchanged.
        if(error instanceof QueryException)
            throw (QueryException) error;
        QueryException result;
        if(error instanceof BlobStorageException)
        {
            BlobStorageException refusal = (BlobStorageException) error;
            String code = refusal.getErrorCode() == null ? "no error code" : refusal.getErrorCode().toString();
            // 404 covers both a missing blob and a missing container.
            if(refusal.getStatusCode() == 404)
                result = new CodedException(524290, "The blob " + path + " does not exist (" + code + ").");
            else
                result = new QueryException("rsb:storage", "Azure Blob Storage refused the request for " + path + " with status " + refusal.getStatusCode() + " (" + code + ").");
        }
        else
        {
            Throwable cause = error;
            // Unwraps runtime exceptions down to the first checked cause, such as an IOException
            // thrown by the streams above.
            while(cause.getCause() != null && cause instanceof RuntimeException)
                cause = cause.getCause();
            result = new QueryException("rsb:storage", "The request for the blob " + path + " failed: " + (cause instanceof Exception ? StringUtil.describe((Exception) cause) : String.valueOf(cause)));
        }
        // The original exception stays reachable as the cause.
        result.initCause(error);
        throw result;
    }

    /**
     * Ends the client's work: a lease it still holds is released, and the results are dropped.
     */
    public void disconnect() throws ClientException
    {
        clearResults();
        marker = null;
        // The results and marker are dropped even when no lease is held.
        if(leaseId == null)
            return;
        try
        {
            // Released on the blob of that name in the current container.
            new BlobLeaseClientBuilder().blobClient(container.getBlobClient(leaseBlob)).leaseId(leaseId).buildClient().releaseLease();
        }
        catch(RuntimeException ex)
        {
            // Status 0 when the failure was not a response from the service.
            ClientException error = new ClientException(ex instanceof BlobStorageException ? ((BlobStorageException) ex).getStatusCode() : 0, "The lease on the blob " + leaseBlob + " could not be released: " + StringUtil.describe(ex));
            error.initCause(ex);
            throw error;
        }
        finally
        {
            // Forgotten even when the release fails, so a second disconnect does not try again.
            leaseId = leaseBlob = null;
        }
    }

    /**
     * Stops a transfer in progress, whose next read or write fails, and ends the client's work.
     */
    public void interrupt() throws ClientException
    {
        // Set before disconnect, so a running transfer still fails at its next read or write even
        // if the release throws.
        interrupted = true;
        disconnect();
    }

    private InputStream watch(final InputStream data)
    {
        return new InputStream()
        {
            @Override
            public int read() throws IOException
            {
                check();
                return data.read();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException
            {
                check();
                return data.read(buffer, offset, length);
            }

            private void check() throws IOException
            {
                if(interrupted)
                    throw new InterruptedIOException("The upload was interrupted.");
            }
        };
    }

    private void addBlob(String name, OffsetDateTime created, OffsetDateTime modified, long size)
    {
        // The four blob lists share one index per blob.
        blobNames.add(name);
        // A missing time stays null, not an empty string.
        blobCreated.add(created == null ? null : DateTimeFormatter.RFC_1123_DATE_TIME.format(created));
        blobModified.add(modified == null ? null : DateTimeFormatter.RFC_1123_DATE_TIME.format(modified));
        blobSizes.add(size);
    }

    private void keepHeaders(Response<?> response)
    {
        for(HttpHeader header : response.getHeaders())
        {
            // Lower-cased with Locale.ROOT so names do not depend on the default locale.
            headerNames.add(header.getName().toLowerCase(java.util.Locale.ROOT));
            headerValues.add(header.getValue());
        }
    }

    /**
     * All result lists are cleared together, so their indexes keep matching.
     */
    private void clearResults()
    {
        blobNames.clear();
        blobCreated.clear();
        blobModified.clear();
        blobSizes.clear();
        prefixes.clear();
        headerNames.clear();
        headerValues.clear();
    }

    private static Duration seconds(int timeout)
    {
        // 0 or less means no timeout, which reaches the SDK as null.
        return timeout > 0 ? Duration.ofSeconds(timeout) : null;
    }
}
