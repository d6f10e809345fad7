package EvneVel;

import java.util.HashMap;

/**
 * Amazon S3 and the S3-compatible stores (s3:// URIs): a file's path is bucket/key, and the
 * handler is an S3Storage of the bucket of the URI setting.
 */
class S3Protocol extends Protocol
{
    public static final S3Protocol INSTANCE = new S3Protocol();

    private S3Protocol()
    {
        super("s3", "s3://", true, true, true, false);
    }

    /**
     * The URI without its scheme, under the key the handlers read.
     */
    @Override
    public HashMap<String, String> getParameters(String url) throws QueryException
    {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("cdata_internal_absolute_path", url.substring(url.indexOf("://") + 3));
        return parameters;
    }

    @Override
    protected FileHandler createHandler(ConnectionOptions options, TransferContext context) throws QueryException
    {
        StorageSettings settings = new StorageSettings(options);
        // Credentials are resolved before the storage and the sink are made from the settings.
        settings.resolveCredentials();
        TransferSink sink = new TransferSink(context, settings.getQueryLog());
        // The handler's bucket comes from the URI setting, not from the file's path.
        return new ManagedFileHandler(new ConfiguredFileHandler(new StorageFileHandler(new S3Storage(settings, sink), sink, context, S3Client.bucketOf(settings.get("URI")), ""), options));
    }
}
