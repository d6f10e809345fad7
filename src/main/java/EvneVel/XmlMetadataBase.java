package EvneVel;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the processors that list XML tables: the context's output, inputs and settings, the
 * documents the URI stands for, and the rules of the data models.
 */
public abstract class XmlMetadataBase
{
    protected ProcessingContext output;
    protected ProcessingContext params;
    protected ProcessingContext settings;
    protected String[] uris;
    protected String separator = ";";
    protected String relationalDataModel = "RELATIONAL";
    protected String defaultDataModel = "DOCUMENT";

    public void initialize(ProcessingContext context) throws QueryException
    {
        // All three fields refer to the one context.
        output = context;
        params = context;
        settings = context;
        // An unresolved URI gives an empty array, so uris is never null after initialize.
        uris = UriResolver.resolve(params.getValueAt("URI", 0), output, params, true);
        if(uris == null)
            uris = new String[0];
    }

    public boolean shouldPushErrors(ProcessingContext output, ProcessingContext params) throws QueryException
    {
        return StringUtil.toBoolean(params.getValue("pusherrorsinresultset"), false);
    }

    /**
     * The TableName setting, else the name of the document without its extension.
     */
    public String defaultTableName(ProcessingContext params, Object item) throws QueryException
    {
        String name = settings.getProperty("TableName");
        if(!StringUtil.isEmpty(name))
            return name;
        String uri = params.getValueAt("uri", 0);
        // When no uri is set, the name is XMLData. Otherwise it is the file's base name, so a URI
        // ending in orders.xml gives orders.
        return StringUtil.isEmpty(uri) ? "XMLData" : FileNameUtil.getBaseName(new File(PathUtil.toLocalPath(uri)).getName());
    }

    /**
     * In the Document model only the outermost paths stay; the other models keep every path.
     */
    public void applyDataModel(ArrayList<String> paths, String dataModel)
    {
        if(!StringUtil.defaultIfEmpty(dataModel, defaultDataModel).equalsIgnoreCase("DOCUMENT"))
            return;
        ArrayList<String> inner = new ArrayList<String>();
        // A path is inner only when another path is its ancestor by "/": ["/a", "/a/b", "/ab"]
        // keeps /a and /ab. Equal paths are both kept.
        for(String path : paths)
            for(String other : paths)
                if(!other.equals(path) && path.startsWith(other + "/"))
                    inner.add(path);
        paths.removeAll(inner);
    }
}
