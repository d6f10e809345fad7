package EvneVel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A storage scheme: it turns a URL into the parameters its handler reads, and makes the handler
 * that reads and lists files there.
 */
public abstract class Protocol
{
    private final String prefix;

    /**
     * Only the prefix is kept; the other arguments are not stored.
     */
    protected Protocol(String name, String prefix, boolean secure, boolean remote, boolean listable, boolean local)
    {
        this.prefix = prefix;
    }

    public HashMap<String, String> getParameters(String url) throws QueryException
    {
        // By default a URL gives no parameters, so open uses the whole URI as the path.
        return new HashMap<String, String>();
    }

    public void validate(UrlHandle handle, RequestHeaders request, ResponseHeaders response) throws QueryException
    {
    }

    protected abstract FileHandler createHandler(ConnectionOptions options, TransferContext context) throws QueryException;

    /**
     * The protocol that serves the URI: local files for a path or a file:// URL, else the one of
     * its scheme.
     */
    public static Protocol forUri(String uri) throws QueryException
    {
        int scheme = uri.indexOf("://");
        if(scheme < 0 || uri.regionMatches(true, 0, ((Protocol) LocalFileProtocol.INSTANCE).prefix, 0, ((Protocol) LocalFileProtocol.INSTANCE).prefix.length()) || (scheme == 1 && Character.isLetter(uri.charAt(0))))
            return LocalFileProtocol.INSTANCE;
        // Blob is checked before S3 and HTTP; the order decides a URI that matches more than one
        // prefix.
        if(uri.regionMatches(true, 0, ((Protocol) BlobFileProtocol.INSTANCE).prefix, 0, ((Protocol) BlobFileProtocol.INSTANCE).prefix.length()))
            return BlobFileProtocol.INSTANCE;
        for(Protocol protocol : new Protocol[] {S3Protocol.INSTANCE, HttpProtocol.HTTP, HttpProtocol.HTTPS})
            if(uri.regionMatches(true, 0, protocol.prefix, 0, protocol.prefix.length()))
                return protocol;
        // An unknown scheme fails rather than falling back to local files.
        throw new QueryException("rsb:storage", "The URI scheme of " + uri + " is not supported.");
    }

    /**
     * The protocol of the ConnectionType; fails for one that no protocol serves: those other than
     * Local, HTTP, HTTPS, Amazon S3, the S3-compatible Wasabi, IBM Object Storage Source and Oracle
     * Cloud Storage, and Azure Blob Storage.
     */
    public static Protocol checkConnectionType(String type) throws QueryException
    {
        String[] served = {"Local", "HTTP", "HTTPS", "Amazon S3", "Wasabi", "IBM Object Storage Source", "Oracle Cloud Storage", "Azure Blob Storage"};
        Protocol[] protocols = {LocalFileProtocol.INSTANCE, HttpProtocol.HTTP, HttpProtocol.HTTPS, S3Protocol.INSTANCE, S3Protocol.INSTANCE, S3Protocol.INSTANCE, S3Protocol.INSTANCE, BlobFileProtocol.INSTANCE};
        // An empty type counts as Local; spaces are trimmed and case ignored. Four names share the
        // S3 protocol, so both arrays must stay aligned.
        for(int i = 0; i < served.length; i++)
            if(served[i].equalsIgnoreCase(StringUtil.defaultIfEmpty(type, "Local").trim()))
                return protocols[i];
        throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "The connection type {0} is not supported.", type);
    }

    /**
     * Checks the ConnectionType of the settings; one that the connection string sets chooses the
     * store: its scheme goes in front of a URI that another store's scheme, or none, would send
     * elsewhere.
     */
    public static void checkConnectionType(Configuration settings, String connectionString) throws QueryException
    {
        Protocol protocol = checkConnectionType(settings.get("ConnectionType"));
        String uri = settings.get("URI");
        try
        {
            // Only when the connection string sets ConnectionType itself and the URI would pick
            // another protocol class is the prefix added: with S3, bucket/key becomes the S3
            // prefix plus bucket/key.
            if(!StringUtil.isEmpty(uri) && ConfigParser.parse(connectionString).containsKey("connectiontype") && forUri(uri).getClass() != protocol.getClass())
                settings.set("URI", protocol.prefix + uri);
        }
        catch(Exception ex)
        {
            // Any failure, parse errors included, is rethrown through ErrorFactory.wrap.
            throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * The content of the file at the URI.
     */
    public static InputStream open(String uri, ConnectionOptions options) throws QueryException
    {
        Protocol protocol = forUri(uri);
        // A cdata_internal_absolute_path parameter, when the protocol gives one, replaces the URI
        // as the path.
        String path = protocol.getParameters(uri).getOrDefault("cdata_internal_absolute_path", uri);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        FileHandler handler = protocol.createHandler(options, new TransferContext(data));
        try
        {
            handler.createDirectory(new RemoteFile(path));
        }
        finally
        {
            // The handler is closed even when the transfer fails.
            handler.close();
        }
        // The whole content is held in memory before the stream is returned.
        return new ByteArrayInputStream(data.toByteArray());
    }
}
