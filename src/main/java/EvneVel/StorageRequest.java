package EvneVel;

import java.io.OutputStream;

/**
 * A path of a storage to look up or list, with the settings to do it with: the folder it is in,
 * its name, and the browser that reads the storage.
 */
public class StorageRequest
{
    private final Settings settings;
    private final String path;

    public StorageRequest(ConnectionSettings connector, Settings settings, String path)
    {
        // The settings are kept as given, so setProperty changes the caller's object.
        this.settings = settings;
        this.path = path;
    }

    public void setProperty(String name, String value)
    {
        settings.set(name, value);
    }

    public StorageFolder getFolder()
    {
        // The root is always empty. The folder is the parent of the path.
        return new StorageFolder("", PathUtil.getParent(path));
    }

    public String getFileName()
    {
        return PathUtil.getName(path);
    }

    public StorageBrowser createBrowser() throws QueryException
    {
        // The URI setting picks the protocol, or the path when it is empty. Output goes to a null
        // stream.
        return new StorageBrowser(Protocol.forUri(StringUtil.defaultIfEmpty(settings.getProperty("URI"), path)).createHandler(settings, new TransferContext(OutputStream.nullOutputStream())));
    }
}
