/*
 * Holds a Java-written procedure's name, description and declared parameters. Subclasses declare
 * parameters through addParameter or the Success and Error helpers, and FileOperationCaller reads
 * getName, getDescription and getParameters to list them before calling execute.
 */
package EvneVel;

import java.util.Map;
import java.util.Vector;

/**
 * A procedure written in Java: its name, description and parameters (in the order it adds them),
 * and the connection settings it runs with (context); execute runs it on the inputs of a call.
 */
public abstract class FileOperationBase implements ActionInvocation
{
    protected final ConnectionSettings context;
    private final String name;
    private final String description;
    /**
     * Filled only through addParameterWithAttributes, in call order; names are not checked, so
     * adding one twice lists it twice.
     */
    private final Vector<OperationParameter> parameters = new Vector<OperationParameter>();

    protected FileOperationBase(ProviderContext provider, ConnectionSettings settings, String name, String description) throws QueryException
    {
        this.context = settings;
        this.name = name;
        this.description = description;
    }

    public abstract void execute(ExecutionRequest request) throws QueryException;

    protected OperationParameter addParameter(String name, String direction, boolean nullable, boolean required, String type, String description)
    {
        // Declares the parameter with null attributes.
        return addParameterWithAttributes(name, direction, nullable, required, type, description, null);
    }

    protected OperationParameter addParameterWithAttributes(String name, String direction, boolean nullable, boolean required, String type, String description, Map<String, String> attributes)
    {
        OperationParameter parameter = new OperationParameter(name, direction, nullable, required, type, description, attributes);
        parameters.add(parameter);
        return parameter;
    }

    protected OperationParameter createSuccessParameter()
    {
        // Neither nullable nor required.
        return addParameter("Success", "RESULT_COLUMN", false, false, "boolean", "Whether the procedure succeeded.");
    }

    protected OperationParameter createErrorParameter()
    {
        // Nullable, unlike Success.
        return addParameter("Error", "RESULT_COLUMN", true, false, "string", "The message of the error, when the procedure failed.");
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public Vector<OperationParameter> getParameters()
    {
        // Returns the vector itself, so a caller's changes reach later listings.
        return parameters;
    }

    public FileOperationBase getOwner()
    {
        return this;
    }

    /**
     * Both getOwner and getAction return the procedure itself.
     */
    @Override
    public FileOperationBase getAction()
    {
        return this;
    }
}
