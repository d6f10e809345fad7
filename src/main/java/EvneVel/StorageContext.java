package EvneVel;

import java.io.OutputStream;
import java.util.Vector;

/**
 * A path check's view of its connection: the connection's settings with the check's own
 * properties (set for the time being, __Name standing for the setting Name), the call it runs in,
 * and the storage of the connection's URI, where it lists and deletes files.
 */
public class StorageContext extends ConnectionSettings
{
    private final ExecutionContext call;
    /**
     * The check's own properties. They reach a listing only through applyProperties.
     */
    private final Settings properties = new Settings();
    private FileHandler handler;

    public StorageContext(ExecutionContext call, ConnectionSettings connection)
    {
        super(connection.config);
        this.call = call;
    }

    /**
     * Sets a property of the check; an empty value removes it.
     */
    public void setProperty(String name, String value)
    {
        // An empty value is stored as null, which removes the property.
        properties.set(name, StringUtil.isEmpty(value) ? null : value);
    }

    void applyProperties(Settings settings)
    {
        // __URI sets URI. Other names are copied as they stand.
        for(String name : properties.getNames())
            settings.set(name.startsWith("__") ? name.substring(2) : name, properties.getProperty(name));
    }

    /**
     * The folder of the URI: the URI itself when it reads as a folder or is a web address (whose
     * store lists an address as the one file there), else the folder it is in.
     */
    public String getPath() throws QueryException
    {
        String uri = PathUtil.resolvePath(this, null);
        return PathUtil.isDirectoryPath(uri) || isWebAddress() ? uri : PathUtil.getParent(uri);
    }

    /**
     * The file name or mask of the URI; null when the URI reads as a folder; * for a web address.
     */
    public String getPattern() throws QueryException
    {
        String uri = PathUtil.resolvePath(this, null);
        // The web address test comes first, so a web address gives * even when it reads as a
        // folder.
        return isWebAddress() ? "*" : PathUtil.isDirectoryPath(uri) ? null : PathUtil.getName(uri);
    }

    private boolean isWebAddress() throws QueryException
    {
        return Protocol.forUri(getProperty("URI")) instanceof HttpProtocol;
    }

    /**
     * The files and folders of the folder that match the pattern (all when it is null), listed
     * with the settings given, or else with the connection's and the check's.
     */
    public StoredItem[] list(String path, String pattern, Settings options) throws QueryException
    {
        // Options given are used alone, not merged with the connection's or the check's settings.
        Settings settings = options;
        if(settings == null)
        {
            settings = createSettings();
            // The check's properties go on after the copy, so they win over the connection's.
            StringUtil.copySettings(getSettings(), settings, false);
            applyProperties(settings);
        }
        // A pattern is written into the settings, options given included, so they keep
        // IncludeFiles afterwards.
        if(pattern != null)
            settings.set("IncludeFiles", pattern);
        // Each listing opens a new handler and closes the one before.
        FilterList items = open(path, settings).listDirectory(new RemoteFile("", path, false));
        return (StoredItem[]) items.toArray(new StoredItem[0]);
    }

    /**
     * Lists the folder and the folders under it.
     */
    public StoredItem[] listRecursive(String path, String pattern, Settings options) throws QueryException
    {
        Vector<StoredItem> result = new Vector<StoredItem>();
        // A subfolder is listed by its id. Each nested list reopens the handler, so afterwards it
        // is that of the last folder listed.
        for(StoredItem item : list(path, pattern, options))
        {
            result.add(item);
            if(item.isDirectory())
                for(StoredItem inner : listRecursive(item.getId(), pattern, options))
                    result.add(inner);
        }
        return result.toArray(new StoredItem[0]);
    }

    public void delete(String location, String name, String id) throws QueryException
    {
        // The id is the path when given. Otherwise location and name are combined.
        String path = StringUtil.defaultIfEmpty(id, PathUtil.combine(location, name));
        // A delete uses only the connection's settings, without the check's properties.
        if(!open(path, getSettings()).deleteFile(new RemoteFile("", path, name, true)))
            throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "The file {0} could not be deleted.", path);
    }

    /**
     * The storage handler the context last opened; null when it opened none.
     */
    public ResourceHandle getResource()
    {
        // Each call wraps the same handler in a new handle.
        return handler == null ? null : new ResourceHandle(handler);
    }

    public PropertyBag createProperties()
    {
        return call.createProperties();
    }

    public PropertyBag getInputs()
    {
        return call.getInputs();
    }

    /**
     * Runs the provider on the properties in the call of the check.
     */
    public void invoke(DataProvider provider, PropertyBag properties, ResultHandler handler) throws QueryException
    {
        provider.execute(call, properties, handler);
    }

    private FileHandler open(String path, Settings settings) throws QueryException
    {
        // At most one handler is open; the old one is closed first.
        if(handler != null)
            handler.close();
        // The URI setting picks the protocol, or the path when there is none. Output goes to a
        // null stream.
        handler = Protocol.forUri(StringUtil.defaultIfEmpty(getProperty("URI"), path)).createHandler(settings, new TransferContext(OutputStream.nullOutputStream()));
        return handler;
    }
}
