package EvneVel;

import java.util.Vector;

/**
 * What a NamedOperation runs in: the inputs of its call over the connection's settings, its
 * output row, the connection's log and Location, the script that called it, and the metadata
 * imports it runs.
 */
public class ExecContext
{
    private final ServiceConnection context;

    public ExecContext(ServiceConnection context)
    {
        this.context = context;
    }

    public ServiceConnection getContext()
    {
        return context;
    }

    /**
     * Runs the operation, then pushes its output row.
     */
    public void run(NamedOperation operation) throws QueryException
    {
        operation.execute(this);
        // The row is pushed only when execute returns. An exception skips the push.
        context.pushItem();
    }

    /**
     * The call's inputs over the connection's settings, each name with all its values.
     */
    public PropertyBag getInputs()
    {
        PropertyBag inputs = new PropertyBag();
        AttributeRow row = context.getContext().copyParams();
        for(Object name : row.getAttributeNames("*", false))
        {
            Vector values = row.getValues((String) name, false);
            // A name without values is skipped. Each value keeps its position through the index.
            for(int i = 0; values != null && i < values.size(); i++)
                inputs.setAt((String) name, String.valueOf(values.get(i)), i);
        }
        return inputs;
    }

    /**
     * What the script that called the operation declares; null when no script called it.
     */
    public ScriptMetadata getCaller() throws ScriptException
    {
        OperationCall call = context.getContext();
        // The last entry is this operation and the one before names the calling script. With fewer
        // than two there is no caller.
        if(call.operations.size() < 2)
            return null;
        try
        {
            ScriptElement script = new ScriptContext(call, null).lookupScript((String) call.operations.get(call.operations.size() - 2));
            return script == null ? null : script.getMetadata();
        }
        catch(QueryException ex)
        {
            // Lookup errors are turned into ScriptExceptions, as this method declares.
            throw toScriptException(ex);
        }
    }

    /**
     * Runs the importer in a call whose inputs are the properties, handing each column it finds
     * to the input.
     */
    public void importMetadata(MetadataSource source, PropertyBag properties, SchemaInput input) throws ScriptException
    {
        FeedItem item = new FeedItem();
        for(String name : properties.getNames())
        {
            Vector<String> values = new Vector<String>();
            // Every value of a name is kept, in order.
            for(int i = 0; i < properties.count(name); i++)
                values.add(properties.getAt(name, i));
            item.setValues(name, values);
        }
        try
        {
            OperationCall call = context.getContext();
            // The importer runs in a copy of the call that has the item as its inputs.
            source.importMetadata(new ImportContext(new RssBusFacade((RssEngine) call.copy(null, call.owner, call.scope, item)), input));
        }
        catch(QueryException ex)
        {
            throw toScriptException(ex);
        }
    }

    public void setOutput(String name, String value) throws ScriptException
    {
        try
        {
            context.setAttribute(name, value);
        }
        catch(QueryException ex)
        {
            throw toScriptException(ex);
        }
    }

    /**
     * Logs a message of the operation under its title.
     */
    public void addMessage(String title, String message)
    {
        // Messages log at level 1 and steps at level 2, so verbosity 1 logs messages but not
        // steps.
        log(1, LogCategories.PROVIDER, title + ": " + message);
    }

    /**
     * Logs a step of the operation, under the step's category.
     */
    public void logOperation(String step, String operation)
    {
        log(2, LogCategories.PROVIDER.named(step), operation);
    }

    public String getLocation()
    {
        return new ProcessingContext(context).getProperty("Location");
    }

    /**
     * The object the call holds under that name, such as stream:FileStream; null when it holds
     * none.
     */
    public Object getResource(String name)
    {
        return context.getProperty(name);
    }

    private void log(int level, LogCategories category, String message)
    {
        // Without a log the message is dropped.
        EventLog log = new ProcessingContext(context).getLog();
        if(log != null)
            log.log(level, category, message);
    }

    private static ScriptException toScriptException(QueryException ex)
    {
        // A ScriptException passes through unchanged. Anything else is wrapped, keeping its code
        // and message, with the original as cause.
        if(ex instanceof ScriptException)
            return (ScriptException) ex;
        ScriptException wrapped = new ScriptException(ex.getSource(), ex.getMessage(), null);
        wrapped.initCause(ex);
        return wrapped;
    }
}
