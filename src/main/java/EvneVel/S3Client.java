package EvneVel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Vector;
import software.amazon.awssdk.auth.credentials.AnonymousCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.ResponseInputStream;
import software.amazon.awssdk.core.checksums.RequestChecksumCalculation;
import software.amazon.awssdk.core.checksums.ResponseChecksumValidation;
import software.amazon.awssdk.core.exception.SdkException;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.model.CommonPrefix;
import software.amazon.awssdk.services.s3.model.CompletedPart;
import software.amazon.awssdk.services.s3.model.GetObjectResponse;
import software.amazon.awssdk.services.s3.model.HeadObjectResponse;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Request;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Response;
import software.amazon.awssdk.services.s3.model.NoSuchBucketException;
import software.amazon.awssdk.services.s3.model.S3Exception;
import software.amazon.awssdk.services.s3.model.S3Object;

/**
 * The program's client of one S3 bucket, handing on to the AWS SDK's S3 client. The bucket is the
 * first part of the URI setting (s3://bucket/...); credentials are AccessKey, SecretKey and
 * SecurityToken (none, or disableSignature, for anonymous requests); the region is Region, else
 * AWSRegion by name (NORTHERNVIRGINIA, ...); the endpoint is StorageBaseURL (path-style), that of
 * an S3-compatible ConnectionType, or Amazon's (path-style when UseVirtualHosting is false).
 * Listing is a state: setPrefix starts a listing, listObjects fetches its next page, and its
 * objects, folders (when StorePrefixList is set) and next marker are read by index. The headers
 * of the last headObject are kept. getObject hands the data to the listener (only to it, as
 * AllowTransferEventOnly asks; more than TransferredDataLimit bytes is an error). Settings are given to config as Name=Value; a Name alone reads one. The store's
 * refusals are ClientExceptions with its status, error code and text.
 */
public class S3Client
{
    /**
     * Named in full because this class's own name hides the SDK's S3Client.
     */
    private final software.amazon.awssdk.services.s3.S3Client s3;
    private final String bucket;
    private final Vector<S3Object> objects = new Vector<S3Object>();
    private final Vector<String> prefixes = new Vector<String>();
    private final Vector<String[]> headers = new Vector<String[]>();
    private String prefix;
    private String delimiter;
    private String nextMarker;
    private String range;
    private String contentType;
    private InputStream uploadStream;
    private ProgressListener listener;
    private boolean storePrefixList;
    private boolean accumulatePages;
    private boolean transferEventOnly;
    private int maxObjects;
    private long transferLimit;

    /**
     * With disableSignature true, requests are anonymous even when keys are set.
     */
    public S3Client(StorageSettings settings, boolean disableSignature) throws QueryException
    {
        bucket = bucketOf(settings.get("URI"));
        String region = AwsRegions.getRegion(StringUtil.defaultIfEmpty(settings.get("Region"), settings.get("AWSRegion")));
        String type = StringUtil.defaultIfEmpty(settings.get("ConnectionType"), "");
        String endpoint = settings.get("StorageBaseURL");
        // A StorageBaseURL always wins. Otherwise the listed compatible types get an endpoint
        // built from the region, and any other type keeps Amazon's.
        if(StringUtil.isEmpty(endpoint) && type.equalsIgnoreCase("Wasabi"))
            endpoint = "https://s3." + region + ".wasabisys.com";
        else if(StringUtil.isEmpty(endpoint) && type.equalsIgnoreCase("IBM Object Storage Source"))
            endpoint = "https://s3." + region + ".cloud-object-storage.appdomain.cloud";
        else if(StringUtil.isEmpty(endpoint) && type.equalsIgnoreCase("Oracle Cloud Storage"))
            endpoint = "https://" + settings.get("OracleNamespace") + ".compat.objectstorage." + region + ".oraclecloud.com";

        // Anonymous unless signing is wanted and an AccessKey is given. A SecurityToken makes the
        // credentials session ones, and a missing SecretKey is sent as an empty string.
        AwsCredentialsProvider credentials = AnonymousCredentialsProvider.create();
        if(!disableSignature && !StringUtil.isEmpty(settings.get("AccessKey")))
            credentials = StaticCredentialsProvider.create(StringUtil.isEmpty(settings.get("SecurityToken"))
                ? AwsBasicCredentials.create(settings.get("AccessKey"), StringUtil.defaultIfEmpty(settings.get("SecretKey"), ""))
                : AwsSessionCredentials.create(settings.get("AccessKey"), StringUtil.defaultIfEmpty(settings.get("SecretKey"), ""), settings.get("SecurityToken")));
        try
        {
            S3ClientBuilder builder = software.amazon.awssdk.services.s3.S3Client.builder()
                .region(Region.of(region))
                .credentialsProvider(credentials)
                .requestChecksumCalculation(RequestChecksumCalculation.WHEN_REQUIRED)
                .responseChecksumValidation(ResponseChecksumValidation.WHEN_REQUIRED)
                .forcePathStyle(!StringUtil.isEmpty(endpoint) || !settings.getBoolean("UseVirtualHosting", true));
            if(!StringUtil.isEmpty(endpoint))
                builder.endpointOverride(URI.create(endpoint));
            s3 = builder.build();
        }
        catch(RuntimeException ex)
        {
            throw new QueryException("rsb:s3", "The S3 client cannot be made: " + StringUtil.describe(ex), ex);
        }
    }

    /**
     * The bucket of an s3:// URI: its first part.
     */
    public static String bucketOf(String uri)
    {
        if(StringUtil.isEmpty(uri))
            return "";
        String path = uri.indexOf("://") >= 0 ? uri.substring(uri.indexOf("://") + 3) : uri;
        return path.indexOf('/') >= 0 ? path.substring(0, path.indexOf('/')) : path;
    }

    public String getBucket()
    {
        return bucket;
    }

    /**
     * False only when the store says the bucket is missing; any other refusal, such as 403,
     * throws.
     */
    public boolean bucketExists() throws ClientException
    {
        try
        {
            s3.headBucket(r -> r.bucket(bucket));
            return true;
        }
        catch(NoSuchBucketException ex)
        {
            return false;
        }
        catch(S3Exception ex)
        {
            // A HEAD answer has no body, so a missing bucket can arrive as a plain S3Exception
            // with 404 rather than NoSuchBucketException.
            if(ex.statusCode() == 404)
                return false;
            throw error(ex);
        }
        catch(SdkException ex)
        {
            throw error(ex);
        }
    }

    public void headObject(String key) throws ClientException
    {
        // Cleared first, so after a failed head the list is empty rather than holding the previous
        // object's headers.
        headers.clear();
        try
        {
            HeadObjectResponse head = s3.headObject(r -> r.bucket(bucket).key(key));
            // Only the headers the answer carries are listed, in this order, so indexes shift when
            // one is absent.
            if(head.contentType() != null)
                headers.add(new String[] {"Content-Type", head.contentType()});
            if(head.contentLength() != null)
                headers.add(new String[] {"Content-Length", String.valueOf(head.contentLength())});
            if(head.eTag() != null)
                headers.add(new String[] {"ETag", head.eTag()});
            if(head.lastModified() != null)
                headers.add(new String[] {"Last-Modified", head.lastModified().toString()});
        }
        catch(SdkException ex)
        {
            throw error(ex);
        }
    }

    public int getHeaderCount()
    {
        return headers.size();
    }

    public String getHeaderName(int index)
    {
        return headers.get(index)[0];
    }

    public String getHeaderValue(int index)
    {
        return headers.get(index)[1];
    }

    /**
     * Starts a new listing of the keys under the prefix.
     */
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
        // Clearing the marker makes the next listObjects start at the first page.
        nextMarker = null;
        objects.clear();
        prefixes.clear();
    }

    /**
     * The character that ends the folders of a listing; null lists every key under the prefix.
     */
    public void setDelimiter(String delimiter)
    {
        this.delimiter = delimiter;
    }

    /**
     * Sets a setting given as Name=Value (StorePrefixList, AccumulatePages, AllowTransferEventOnly,
     * MaxObjects, TransferredDataLimit), or reads a Name: those, PrefixCount and Prefix[i].
     */
    public String config(String setting) throws QueryException
    {
        // The text before the first '=' is the name and the rest is the value, both trimmed.
        // "MaxObjects = 100" sets 100, and setting returns the stored value as text.
        int equals = setting.indexOf('=');
        String name = (equals < 0 ? setting : setting.substring(0, equals)).trim();
        String value = equals < 0 ? null : setting.substring(equals + 1).trim();
        if(name.equalsIgnoreCase("StorePrefixList"))
            return String.valueOf(value == null ? storePrefixList : (storePrefixList = StringUtil.toBoolean(value, false)));
        if(name.equalsIgnoreCase("AccumulatePages"))
            return String.valueOf(value == null ? accumulatePages : (accumulatePages = StringUtil.toBoolean(value, false)));
        if(name.equalsIgnoreCase("AllowTransferEventOnly"))
            return String.valueOf(value == null ? transferEventOnly : (transferEventOnly = StringUtil.toBoolean(value, false)));
        if(name.equalsIgnoreCase("MaxObjects"))
            return String.valueOf(value == null ? maxObjects : (maxObjects = StringUtil.toInt(value, 0)));
        if(name.equalsIgnoreCase("TransferredDataLimit"))
            return String.valueOf(value == null ? transferLimit : (transferLimit = StringUtil.toInt(value, 0)));
        if(name.equalsIgnoreCase("PrefixCount") && value == null)
            return String.valueOf(prefixes.size());
        // Prefix[i] indexes the stored folders from 0; an index outside them throws
        // ArrayIndexOutOfBoundsException.
        if(name.regionMatches(true, 0, "Prefix[", 0, 7) && name.endsWith("]") && value == null)
            return prefixes.get(StringUtil.toInt(name.substring(7, name.length() - 1), -1));
        // Assigning PrefixCount or Prefix[i] also ends here, since they can only be read.
        throw new QueryException("rsb:s3", "Unknown config setting \"" + setting + "\".");
    }

    /**
     * Fetches the next page of the listing (MaxObjects keys at most, when it is above 0); its
     * objects replace those of the page before, unless AccumulatePages is set.
     */
    public void listObjects() throws ClientException
    {
        // A null prefix, delimiter or marker is left out of the request, so the first call lists
        // from the start.
        ListObjectsV2Request.Builder request = ListObjectsV2Request.builder().bucket(bucket).prefix(prefix).delimiter(delimiter).continuationToken(nextMarker);
        if(maxObjects > 0)
            request.maxKeys(maxObjects);
        try
        {
            ListObjectsV2Response page = s3.listObjectsV2(request.build());
            // Cleared only after the page has arrived, so a failed request keeps the page before.
            if(!accumulatePages)
            {
                objects.clear();
                prefixes.clear();
            }
            objects.addAll(page.contents());
            if(storePrefixList)
                for(CommonPrefix folder : page.commonPrefixes())
                    prefixes.add(folder.prefix());
            // A null marker means the listing is done; another listObjects call then starts over
            // from the first page.
            nextMarker = Boolean.TRUE.equals(page.isTruncated()) ? page.nextContinuationToken() : null;
        }
        catch(SdkException ex)
        {
            throw error(ex);
        }
    }

    public int getObjectCount()
    {
        return objects.size();
    }

    public String getObjectKey(int index)
    {
        return objects.get(index).key();
    }

    /**
     * The size of the object in bytes.
     */
    public String getObjectSize(int index)
    {
        // Null when the listing gave no size.
        return objects.get(index).size() == null ? null : String.valueOf(objects.get(index).size());
    }

    public String getStorageClass(int index)
    {
        return objects.get(index).storageClassAsString();
    }

    /**
     * The marker of the listing's next page; null after its last.
     */
    public String getNextMarker()
    {
        return nextMarker;
    }

    /**
     * The bytes of an object that getObject fetches, such as "bytes=0-99" or "0-99".
     */
    public void setRange(String range)
    {
        // "0-99" becomes "bytes=0-99"; null or empty is kept as is.
        this.range = StringUtil.isEmpty(range) || range.startsWith("bytes=") ? range : "bytes=" + range;
    }

    public void setListener(ProgressListener listener)
    {
        this.listener = listener;
    }

    /**
     * Hands the object's data to the listener; an object above TransferredDataLimit bytes (when it
     * is above 0) is an error. The client keeps no copy of the data.
     */
    public void getObject(String key) throws ClientException
    {
        try(ResponseInputStream<GetObjectResponse> in = s3.getObject(r -> r.bucket(bucket).key(key).range(range)))
        {
            // A limit of 0 or below means none. With a limit of 100, reading 150 bytes leaves -50
            // and aborts.
            long left = transferLimit > 0 ? transferLimit : Long.MAX_VALUE;
            byte[] buffer = new byte[65536];
            int n;
            // readNBytes fills the buffer unless the stream ends, and it gives 0, not -1, at the
            // end.
            while((n = in.readNBytes(buffer, 0, buffer.length)) > 0)
            {
                left -= n;
                if(left < 0)
                {
                    // Aborting, unlike closing, does not read the rest of the object off the
                    // connection.
                    in.abort();
                    throw new ClientException(0, "The object " + key + " is larger than the transfer limit of " + transferLimit + " bytes.");
                }
                // Only a ResponseListener gets the data. Each chunk is copied because the buffer
                // is reused by the next read.
                if(listener instanceof ResponseListener)
                    ((ResponseListener) listener).onPayload(java.util.Arrays.copyOf(buffer, n));
            }
        }
        catch(SdkException ex)
        {
            throw error(ex);
        }
        catch(IOException ex)
        {
            throw new ClientException(0, "The object " + key + " could not be read: " + StringUtil.describe(ex));
        }
    }

    public void deleteObject(String key) throws ClientException
    {
        try
        {
            s3.deleteObject(r -> r.bucket(bucket).key(key));
        }
        catch(SdkException ex)
        {
            throw error(ex);
        }
    }

    public void setUploadStream(InputStream data)
    {
        uploadStream = data;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    /**
     * Writes the upload stream to the key in one request.
     */
    public void putObject(String key) throws ClientException
    {
        try
        {
            // The whole stream is held in memory before the request.
            byte[] data = uploadStream.readAllBytes();
            s3.putObject(r -> r.bucket(bucket).key(key).contentType(contentType), RequestBody.fromBytes(data));
        }
        catch(SdkException ex)
        {
            throw error(ex);
        }
        catch(IOException ex)
        {
            throw new ClientException(0, "The data for " + key + " could not be read: " + StringUtil.describe(ex));
        }
    }

    /**
     * Starts a multipart upload to the key; its id.
     */
    public String createMultipartUpload(String key) throws ClientException
    {
        try
        {
            return s3.createMultipartUpload(r -> r.bucket(bucket).key(key).contentType(contentType)).uploadId();
        }
        catch(SdkException ex)
        {
            throw error(ex);
        }
    }

    /**
     * Uploads a part (numbered from 1) of a multipart upload; its ETag.
     */
    public String uploadPart(String key, String uploadId, int number, byte[] data) throws ClientException
    {
        try
        {
            return s3.uploadPart(r -> r.bucket(bucket).key(key).uploadId(uploadId).partNumber(number), RequestBody.fromBytes(data)).eTag();
        }
        catch(SdkException ex)
        {
            throw error(ex);
        }
    }

    /**
     * Joins the parts, whose ETags are given in order, into the object.
     */
    public void completeMultipartUpload(String key, String uploadId, Vector<String> eTags) throws ClientException
    {
        Vector<CompletedPart> parts = new Vector<CompletedPart>();
        // Part numbers are list positions from 1, so the ETags must be in upload order with none
        // missing.
        for(int i = 0; i < eTags.size(); i++)
            parts.add(CompletedPart.builder().partNumber(i + 1).eTag(eTags.get(i)).build());
        try
        {
            s3.completeMultipartUpload(r -> r.bucket(bucket).key(key).uploadId(uploadId).multipartUpload(u -> u.parts(parts)));
        }
        catch(SdkException ex)
        {
            throw error(ex);
        }
    }

    public void abortMultipartUpload(String key, String uploadId) throws ClientException
    {
        try
        {
            s3.abortMultipartUpload(r -> r.bucket(bucket).key(key).uploadId(uploadId));
        }
        catch(SdkException ex)
        {
            throw error(ex);
        }
    }

    /**
     * Ends the listing and the transfer settings of the calls before.
     */
    public void flush() throws ClientException
    {
        // Also drops the listing's objects, folders and marker. Delimiter, content type, listener
        // and config settings are kept.
        setPrefix(null);
        headers.clear();
        range = null;
        uploadStream = null;
    }

    public void disconnect() throws ClientException
    {
        s3.close();
    }

    /**
     * The store's refusal as "Code: text (status reason)", such as "NoSuchKey: The specified key
     * does not exist. (404 Not Found)".
     */
    private static ClientException error(SdkException ex)
    {
        // Errors with no answer from the store, such as network failures, get status 0.
        if(!(ex instanceof S3Exception))
            return new ClientException(0, StringUtil.describe(ex));
        S3Exception refusal = (S3Exception) ex;
        int status = refusal.statusCode();
        // The reason is the HTTP status text when there is one; a 404 without it reads Not Found.
        String reason = refusal.awsErrorDetails() == null || refusal.awsErrorDetails().sdkHttpResponse() == null ? "" : refusal.awsErrorDetails().sdkHttpResponse().statusText().orElse("");
        if(reason.isEmpty() && status == 404)
            reason = "Not Found";
        // With no error code, as in HEAD answers, a 404 is named NoSuchKey and anything else
        // Error.
        String code = refusal.awsErrorDetails() == null || refusal.awsErrorDetails().errorCode() == null ? (status == 404 ? "NoSuchKey" : "Error") : refusal.awsErrorDetails().errorCode();
        String text = refusal.awsErrorDetails() == null || refusal.awsErrorDetails().errorMessage() == null ? "" : refusal.awsErrorDetails().errorMessage();
        ClientException error = new ClientException(status, code + ": " + text + " (" + status + " " + reason + ")");
        error.initCause(ex);
        return error;
    }
}
