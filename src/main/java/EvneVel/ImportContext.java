package EvneVel;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * A metadata import within a call: the connection it reads (getProperty, catalog, schema), the
 * properties of the import, the columns its handler finds, and their rows once committed.
 */
public class ImportContext
{
    private final ServiceConnection context;
    /**
     * Keys are lower-cased in the root locale, so property names match in any case.
     */
    private final Hashtable<String, String> properties = new Hashtable<String, String>();
    private final Vector<PropertyBag> columns = new Vector<PropertyBag>();
    private SchemaInput target;

    public ImportContext(ServiceConnection context)
    {
        this.context = context;
    }

    /**
     * An import whose commit hands its columns to the target instead of pushing them.
     */
    public ImportContext(ServiceConnection context, SchemaInput target)
    {
        this(context);
        this.target = target;
    }

    /**
     * Whether the columns go to a target (a schema being made) rather than to rows.
     */
    public boolean hasTarget()
    {
        return target != null;
    }

    public ServiceConnection getContext()
    {
        return context;
    }

    /**
     * The input of the call, as the import's settings start from it.
     */
    public String getInput(String name) throws QueryException
    {
        return context.getAttribute(name);
    }

    public String getCatalogName()
    {
        // Each call makes a new ProcessingContext over the connection, and nothing is cached.
        return new ProcessingContext(context).getCatalog();
    }

    public String getSchemaName()
    {
        return new ProcessingContext(context).getSchema();
    }

    /**
     * A property of the import, else the connection's setting.
     */
    public String getProperty(String name)
    {
        String value = properties.get(name.toLowerCase(Locale.ROOT));
        // An import property hides the connection setting, even when it is empty. Setting it to
        // null removes it, so the setting shows again.
        return value != null ? value : new ProcessingContext(context).getProperty(name);
    }

    public void setProperty(String name, String value)
    {
        if(value == null)
            properties.remove(name.toLowerCase(Locale.ROOT));
        else
            properties.put(name.toLowerCase(Locale.ROOT), value);
    }

    public boolean isCancelled()
    {
        return new ProcessingContext(context).isCancelled();
    }

    public void addColumn(PropertyBag column)
    {
        columns.add(column);
    }

    /**
     * Runs the handler on the settings, then tells the callback what it found.
     */
    public void parse(XmlDiscoveryHandler handler, PropertyBag settings, ImportCallback callback) throws QueryException
    {
        // Cleared first so a repeated parse does not keep the columns of an earlier one.
        columns.clear();
        handler.discover(this, settings);
        callback.onComplete(new ImportResult(columns));
    }

    /**
     * Pushes one row a column: ColumnName, SystemDataType, IsKey, IsReadOnly, Description, and its
     * xPath; or hands each column to the target.
     */
    public void commit() throws QueryException
    {
        for(PropertyBag column : columns)
        {
            // With a target, each column goes there as found and no rows are pushed.
            if(target != null)
            {
                target.addInput(column);
                continue;
            }
            context.setAttribute("ColumnName", column.get("ColumnName"));
            // SystemDataType comes from the column's DataType. key and readonly default to
            // "false", and Description defaults to "".
            context.setAttribute("SystemDataType", column.get("DataType"));
            context.setAttribute("IsKey", StringUtil.defaultIfEmpty(column.get("key"), "false"));
            context.setAttribute("IsReadOnly", StringUtil.defaultIfEmpty(column.get("readonly"), "false"));
            context.setAttribute("Description", StringUtil.defaultIfEmpty(column.get("Description"), ""));
            // xPath and the base names are passed as found and may be null.
            context.setAttribute("other:xPath", column.get("xPath"));
            context.setAttribute("BaseCatalogName", getProperty("BaseCatalogName"));
            context.setAttribute("BaseSchemaName", getProperty("BaseSchemaName"));
            // One row is pushed for each column, after all of its attributes are set.
            context.push();
        }
    }
}
