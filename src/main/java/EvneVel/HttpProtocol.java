package EvneVel;

import java.util.HashMap;

/**
 * Documents at http:// and https:// URLs: a file's path is the URL without its scheme, and the
 * handler is an HttpStorage.
 */
class HttpProtocol extends Protocol
{
    public static final HttpProtocol HTTP = new HttpProtocol("http", "http://", false);
    public static final HttpProtocol HTTPS = new HttpProtocol("https", "https://", true);

    private final String scheme;

    private HttpProtocol(String name, String prefix, boolean secure)
    {
        super(name, prefix, secure, true, false, false);
        this.scheme = prefix;
    }

    /**
     * The URL without its scheme, under the key the handlers read.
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
        // Credentials are resolved before the storage is built from these settings.
        settings.resolveCredentials();
        TransferSink sink = new TransferSink(context, settings.getQueryLog());
        return new ManagedFileHandler(new ConfiguredFileHandler(new StorageFileHandler(new HttpStorage(settings, sink), sink, context, "", scheme), options));
    }
}
