package EvneVel;

import java.util.Map;

/**
 * Paths of a file listing: the Path input made relative, the folder it names under the URI's,
 * the listing of a folder, and the part of the URI a listed path follows.
 */
public class FilePaths
{
    public static String normalize(String path)
    {
        // A null path gives an empty string rather than an error.
        return path == null ? "" : PathUtil.normalize(path);
    }

    /**
     * The folder the location names under the server path; the server path itself when the
     * location is empty.
     */
    public static String relativize(String serverPath, String location)
    {
        // Example: server path /data and location in give in under /data; an empty location gives
        // /data.
        return StringUtil.isEmpty(location) ? serverPath : PathUtil.combine(serverPath, location);
    }

    public static FilterList list(FileSession session, FileEntry directory) throws QueryException
    {
        // Listed as a folder, whatever the entry says it is.
        return session.list(new RemoteFile(directory.getRoot(), directory.getPath(), false));
    }

    /**
     * The scheme of the URI with its ://, which the paths of the files listed follow; empty for a
     * plain path.
     */
    public static String toBaseUri(String uri)
    {
        int scheme = uri.indexOf("://");
        return scheme < 2 ? "" : uri.substring(0, scheme + 3);
    }

    /**
     * Sets the URI of the connection in the configuration, with the parameters its protocol reads
     * from it.
     */
    public static void resolveLocation(QueryContext query, QueryConfig config, ConnectionInfo conn) throws QueryException
    {
        // The configuration's URI wins over the connection's.
        String uri = StringUtil.defaultIfEmpty(config.getProperty("URI"), conn.getProperty("URI"));
        if(StringUtil.isEmpty(uri))
            throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "The URI must be set to list files.");
        config.set("URI", uri);
        // Parameters read from the URI overwrite configuration values of the same name.
        for(Map.Entry<String, String> parameter : Protocol.forUri(uri).getParameters(uri).entrySet())
            config.set(parameter.getKey(), parameter.getValue());
    }
}
