package EvneVel;

import java.util.Map;

/**
 * FileOperationBase under the names some procedures use: made in a StepContainer with the
 * settings of a StepNode (env), and run on an OperationContext.
 */
public abstract class AbstractStep extends FileOperationBase
{
    /**
     * The base class's context, read after the base constructor has run, since field initializers
     * run after super.
     */
    protected final ConnectionSettings env = context;

    protected AbstractStep(StepContainer container, StepNode node, String name, String description) throws QueryException
    {
        super(container, node, name, description);
    }

    /**
     * The options map is passed on as the parameter's attributes.
     */
    protected StepParameter addParameterWithOptions(String name, String direction, boolean nullable, boolean required, String type, String description, Map<String, String> options)
    {
        return addParameterWithAttributes(name, direction, nullable, required, type, description, options);
    }

    protected StepParameter createStatusParameter()
    {
        return createSuccessParameter();
    }

    protected StepParameter createMessageParameter()
    {
        return createErrorParameter();
    }

    public FileOperationBase getDescriptor()
    {
        return this;
    }

    public abstract void execute(OperationContext context) throws QueryException;

    /**
     * Runs the step; every call the driver runs procedures in is an OperationContext.
     */
    @Override
    public void execute(ExecutionRequest request) throws QueryException
    {
        // Any request that is not an OperationContext makes this cast throw ClassCastException.
        execute((OperationContext) request);
    }
}
