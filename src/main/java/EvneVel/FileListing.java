package EvneVel;

import java.io.OutputStream;

/**
 * The files at the URI of a listing's configuration (with the parameters its protocol reads from
 * the URI): the session its storage handler opens, and the folder the URI names in the storage,
 * or the folder it is in when it names a file or a mask.
 */
public class FileListing
{
    private final QueryConfig config;
    private String serverPath;

    public FileListing(QueryContext query, QueryConfig config)
    {
        this.config = config;
    }

    public FileSession openSession() throws QueryException
    {
        String uri = getUri();
        // An absolute path in the configuration wins over the URI.
        String path = StringUtil.defaultIfEmpty(config.getProperty("cdata_internal_absolute_path"), uri);
        // The transfer output is discarded: only the path's status is looked up here.
        FileHandler handler = Protocol.forUri(uri).createHandler(config, new TransferContext(OutputStream.nullOutputStream()));
        try
        {
            // A path naming a file or a mask gives the folder it is in.
            serverPath = handler.getFileStatus(new RemoteFile(getRoot(), path, false)).kind == PathInfo.Kind.DIRECTORY ? path : PathUtil.getParent(path);
        }
        catch(QueryException ex)
        {
            // Closed only on failure; on success the session takes the handler and owns it.
            handler.close();
            throw ex;
        }
        return new FileSession(handler);
    }

    public String getServerPath()
    {
        return serverPath;
    }

    /**
     * Local files have no root above their paths.
     */
    public String getRoot()
    {
        return "";
    }

    public String getUri()
    {
        return config.getProperty("URI");
    }

    public void setOption(String name, String value)
    {
        config.set(name, value);
    }
}
