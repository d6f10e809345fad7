package EvneVel;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The storage a procedure works on, from the settings of its call (schema): the URI, the folder
 * that paths are relative to (the URI, or the folder it is in when it names a file or a mask),
 * and the handler the URI's protocol makes, which downloads files to the output or uploads data.
 */
public class ActionResult implements FileTransfer, FileConnection
{
    private final PropertyBag schema;
    /**
     * Writes are discarded until setOutput gives a target.
     */
    private OutputStream output = OutputStream.nullOutputStream();
    private FileHandler handler;

    public ActionResult(ExecutionContext context, PropertyBag schema)
    {
        this.schema = schema;
    }

    @Override
    public String getBasePath() throws QueryException
    {
        String path = getUriPath();
        // This handler is opened only to ask for the path's status. The finally block closes it
        // even when the status call throws.
        FileHandler status = open(OutputStream.nullOutputStream());
        try
        {
            // A directory URI is itself the base. A file or mask URI uses its parent folder.
            return status.getFileStatus(new RemoteFile(getRoot(), path, false)).kind == PathInfo.Kind.DIRECTORY ? path : PathUtil.getParent(path);
        }
        finally
        {
            status.close();
        }
    }

    /**
     * Local files have no root above their paths.
     */
    @Override
    public String getRoot()
    {
        return "";
    }

    @Override
    public String getFileSystem()
    {
        return getRoot();
    }

    @Override
    public void setOutput(DataStream output)
    {
        // This takes effect at the next connect. A handler that is already open keeps the output
        // it was made with.
        this.output = output;
    }

    @Override
    public FileConnection connect() throws QueryException
    {
        // connect and openTransfer each replace the handler. close and disconnect close whichever
        // one was opened last.
        handler = open(output);
        return this;
    }

    @Override
    public void download(RemoteFile file) throws QueryException
    {
        handler.createDirectory(file);
    }

    @Override
    public void close()
    {
        handler.close();
    }

    @Override
    public FileTransfer openTransfer() throws QueryException
    {
        handler = open(OutputStream.nullOutputStream());
        return this;
    }

    @Override
    public void upload(RemoteFile file, InputStream data) throws QueryException
    {
        handler.writeFile(file, data);
    }

    @Override
    public void disconnect()
    {
        handler.close();
    }

    @Override
    public Logger getLogger()
    {
        return new Logger(schema.get("Logfile"), StringUtil.toInt(schema.get("Verbosity"), 1));
    }

    private String getUriPath() throws QueryException
    {
        String uri = schema.get("URI");
        // The absolute-path parameter of the URI is preferred when the protocol gives one.
        // Otherwise the URI itself is the path.
        return protocol().getParameters(uri).getOrDefault("cdata_internal_absolute_path", uri);
    }

    private Protocol protocol() throws QueryException
    {
        // This fails before any handler is made when the URI is empty.
        if(StringUtil.isEmpty(schema.get("URI")))
            throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "The URI must be set for the paths of the procedure.");
        return Protocol.forUri(schema.get("URI"));
    }

    private FileHandler open(OutputStream target) throws QueryException
    {
        Settings options = new Settings();
        // Every call copies all of the schema's settings afresh, so the handler sees the schema as
        // it is now.
        for(String name : schema.getNames())
            options.set(name, schema.get(name));
        return protocol().createHandler(options, new TransferContext(target));
    }
}
