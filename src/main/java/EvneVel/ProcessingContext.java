package EvneVel;

import java.util.Vector;

/**
 * What a RowProcessor works in: the inputs of its call (getValue), the row it builds and commits
 * (put, commitRow), the connection's settings (getProperty), and other operations it runs on the
 * same inputs (runProcessor).
 */
public class ProcessingContext
{
    private final ServiceConnection context;

    public ProcessingContext(ServiceConnection context)
    {
        this.context = context;
    }

    public String getValue(String name) throws QueryException
    {
        return context.getAttribute(name);
    }

    public String getValueAt(String name, int index) throws QueryException
    {
        return context.getInputAt(name, index);
    }

    /**
     * Writes to the context's attribute data, not through the row setter that put uses.
     */
    public void setValue(String name, String value) throws QueryException
    {
        context.getContext().getAttributeData().setAttribute(name, value);
    }

    /**
     * A null value sets nothing on the row.
     */
    public void put(String name, String value) throws QueryException
    {
        if(value != null)
            context.setAttribute(name, value);
    }

    public void commitRow() throws QueryException
    {
        context.push();
    }

    public String getProperty(String name)
    {
        // Without an owning connection, every setting reads as null.
        XmlConnection owner = context.getContext().owner;
        return owner == null ? null : owner.getConfiguration().get(name);
    }

    /**
     * Sets the connection's setting for its life, as the credential cache (_accesskey, ...) is kept.
     */
    public void setProperty(String name, String value)
    {
        XmlConnection owner = context.getContext().owner;
        // Without an owning connection the value is dropped with no error.
        if(owner != null)
            owner.getConfiguration().set(name, value);
    }

    public String getCatalog()
    {
        // An unset or empty name falls back to XML.
        return StringUtil.defaultIfEmpty(getProperty("CustomizedDefaultCatalogName"), "XML");
    }

    public String getSchema()
    {
        return StringUtil.defaultIfEmpty(getProperty("CustomizedDefaultSchemaName"), "XML");
    }

    public boolean isCancelled()
    {
        Object cancellation = context.getContext().getProperty("cancellation");
        // False unless a Cancellation is stored under cancellation and reports itself cancelled.
        return cancellation instanceof Cancellation && ((Cancellation) cancellation).isCancelled();
    }

    /**
     * Runs the operation on the inputs of params and gives the items it pushed.
     */
    public ScanItem[] runProcessor(ScriptOperation operation, ProcessingContext params, ScanItem template) throws QueryException
    {
        final Vector<ScanItem> items = new Vector<ScanItem>();
        // Runs on params' context, not this one, so the operation sees params' inputs.
        params.context.getContext().execute(operation, new RowListener()
        {
            @Override
            public void onRow(OperationCall source, AttributeRow row) throws QueryException
            {
                ScanItem item = new ScriptItem();
                item.copyValues(row, false);
                items.add(item);
            }
        });
        // An operation that pushes nothing gives an empty array, not null.
        return items.toArray(new ScanItem[0]);
    }

    /**
     * Runs the operation on the inputs of params, handing each item it pushes to the listener.
     */
    public void runProcessor(ScriptOperation operation, ProcessingContext params, InputListener listener) throws QueryException
    {
        params.context.getContext().execute(operation, new RowListener()
        {
            @Override
            public void onRow(OperationCall source, AttributeRow row) throws QueryException
            {
                // Each row is wrapped and handed on at once; nothing is collected here.
                listener.onInput(new InputItem(row));
            }
        });
    }

    public EventLog getLog()
    {
        String file = getProperty("Logfile");
        // No log without Logfile; Verbosity falls back to 1.
        return StringUtil.isEmpty(file) ? null : new EventLog(file, StringUtil.toInt(getProperty("Verbosity"), 1));
    }
}
