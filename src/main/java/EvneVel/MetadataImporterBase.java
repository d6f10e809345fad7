package EvneVel;

/**
 * Base of the importers of a table's columns: the import's settings (from the call's inputs), the
 * connection it reads, and the rules that choose the repeat elements of a table.
 */
public abstract class MetadataImporterBase
{
    public static final String RELATIONAL_MODEL = "RELATIONAL";

    protected PropertyBag settings;
    protected ImportContext dataSource;
    protected ImportContext importSession;
    protected String defaultDataModel = "DOCUMENT";
    protected String excludePathSeparator = ";";

    public void initialize(ImportContext context) throws QueryException
    {
        dataSource = context;
        // Both fields refer to the same context.
        importSession = context;
        settings = new PropertyBag();
        // Only inputs that have a value are copied, so an empty input leaves its setting unset.
        for(String name : new String[] {"TableName", "URI", "XPath", "XMLFormat", "RowScanDepth", "BackwardsCompatibilityMode", "MetadataDiscoveryURI"})
        {
            String value = context.getInput(name);
            if(!StringUtil.isEmpty(value))
                settings.set(name, value);
        }
        importSession.setProperty("tablename", settings.get("tablename"));
    }

    /**
     * The table's xpath and exclude paths as the import's repeat elements and excluded paths.
     */
    public void applyTableSettings(PropertyBag settings, Table table) throws QueryException
    {
        // Without a table, only the xpath setting is used and no paths are excluded.
        if(table == null)
        {
            configureFlattenedTable(settings, settings.get("xpath"), "", "", "");
            return;
        }
        // The table's xpath wins; the setting is the fallback when it is empty.
        configureFlattenedTable(settings, StringUtil.defaultIfEmpty(table.getAttribute("xpath"), settings.get("xpath")), "", "", "");
        // Paths are split on excludePathSeparator, which is ; unless a subclass changes it.
        String[] excluded = StringUtil.splitToArray(table.getAttribute("excludepaths"), excludePathSeparator);
        for(int i = 0; i < excluded.length; i++)
            settings.setAt("excludecolumnpaths", excluded[i], i);
    }

    /**
     * Sets each of the ;-separated paths as a repeat element, in the Document model only those
     * that lie in none of the others; the parent table path is the path before the first one's
     * last element.
     */
    public String configureFlattenedTable(PropertyBag settings, String xPaths, String root, String table, String dataModel)
    {
        String[] paths = StringUtil.splitToArray(xPaths, ";");
        int count = 0;
        for(String path : paths)
            if(!StringUtil.isEmpty(path) && !(StringUtil.defaultIfEmpty(dataModel, defaultDataModel).equalsIgnoreCase("DOCUMENT") && isInner(path, paths)))
                settings.setAt("repeatelement", XPathUtil.normalize(path, true), count++);
        if(count == 0)
            return "";
        String first = settings.getAt("repeatelement", 0);
        // Example: /a/b/c gives /a/b. The path /a, or one without a slash, gives an empty parent.
        return first.lastIndexOf('/') > 0 ? first.substring(0, first.lastIndexOf('/')) : "";
    }

    private static boolean isInner(String path, String[] paths)
    {
        for(String other : paths)
            if(!StringUtil.isEmpty(other) && XPathUtil.normalize(path, true).startsWith(XPathUtil.normalize(other, true) + "/"))
                return true;
        return false;
    }

    /**
     * The documents of the connection's URI, one uri value each.
     */
    public void discoverUri(ImportContext importSession, PropertyBag settings) throws QueryException
    {
        String[] uris = UriResolver.resolve(StringUtil.defaultIfEmpty(settings.get("uri"), importSession.getProperty("URI")), new ProcessingContext(importSession.getContext()), null, true);
        // A null result from resolve sets no uri values.
        for(int i = 0; uris != null && i < uris.length; i++)
            settings.setAt("uri", uris[i], i);
    }
}
