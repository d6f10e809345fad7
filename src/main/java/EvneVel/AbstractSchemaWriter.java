package EvneVel;

/**
 * Base of the operations that write a schema file: the call's inputs over the connection's
 * settings, the context that logs and gives the output, and the separator of a URI list.
 */
public abstract class AbstractSchemaWriter
{
    protected ExecContext logger;
    protected ExecContext connection;
    protected PropertyBag properties;
    protected String delimiter;

    /**
     * Reads the inputs, refusing the call when it leaves out an input that the calling script
     * declares required.
     */
    protected void prepare(ExecContext context) throws ScriptException
    {
        // The same context serves both as logger and as connection.
        logger = context;
        connection = context;
        properties = context.getInputs();
        // A missing URISeparator falls back to a comma.
        delimiter = StringUtil.valueOrDefault(properties.get("URISeparator"), ",");
        ScriptMetadata script = context.getCaller();
        // Without a calling script, no input is checked.
        if(script == null)
            return;
        // An input whose value is empty counts as left out, not only one that is absent.
        for(Node input : script.inputs)
            if(StringUtil.isTrue(input.attr("required")) && StringUtil.isEmpty(properties.get(input.attr("name"))))
                throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.CORE,
                    StringUtil.format("The field {0} is required to have a value in order to execute {1}.", input.attr("name"), script.title)));
    }
}
