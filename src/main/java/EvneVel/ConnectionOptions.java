package EvneVel;

/**
 * The settings a storage handler reads.
 */
public class ConnectionOptions
{
    private final Configuration config;

    public ConnectionOptions(Configuration config)
    {
        this.config = config;
    }

    public String getProperty(String name)
    {
        return config == null ? null : config.get(name);
    }

    /**
     * Sets the value of the name (null removes it) in the configuration, for the life of the
     * connection.
     */
    public void set(String name, String value)
    {
        // Ignored without a configuration.
        if(config != null)
            config.set(name, value);
    }

    /**
     * The default of the property in the connection property table; null when it has none.
     */
    public String getDefaultProperty(String name)
    {
        String[] table = XmlConnectionProperties2.INSTANCE.getProperties();
        // Records are 19 strings with the default at slot 3: the second property's name is at 19,
        // its default at 22. A short last record is skipped.
        for(int i = 0; i + 3 < table.length; i += 19)
            if(table[i].equalsIgnoreCase(name))
                return table[i + 3];
        return null;
    }

    /**
     * The path of the connection's URI after its scheme: for a blob store, its container and the
     * folder or file in it.
     */
    public String getRootPath()
    {
        String uri = StringUtil.defaultIfEmpty(getProperty("URI"), "");
        int scheme = uri.indexOf("://");
        return scheme < 2 ? uri : uri.substring(scheme + 3);
    }

    /**
     * The storage account the paths of a blob store are in.
     */
    public String getHost()
    {
        return StringUtil.defaultIfEmpty(getProperty("AzureStorageAccount"), "");
    }

    /**
     * The key the connection signs its requests with (AzureAccessKey): the same object for as long
     * as the setting is unchanged; null when there is none.
     */
    public Object getCredential()
    {
        return StringUtil.isEmpty(getProperty("AzureAccessKey")) ? null : getProperty("AzureAccessKey");
    }

    /**
     * The credential used when there is no key: the shared access signature
     * (AzureSharedAccessSignature); null when there is none.
     */
    public Object getDefaultCredential()
    {
        return StringUtil.isEmpty(getProperty("AzureSharedAccessSignature")) ? null : getProperty("AzureSharedAccessSignature");
    }

    public Logger getLogger()
    {
        return new Logger(getProperty("Logfile"), StringUtil.toInt(getProperty("Verbosity"), 1));
    }
}
