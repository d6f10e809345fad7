package EvneVel;

/**
 * An operation run by an executor: execute prepares, invokes the executor with the input values,
 * has the executor build the result from what the invocation gave, and passes it to processResult.
 */
abstract class OperationBase {
    protected OperationExecutor executor;
    protected Object[] inputValues;
    protected String[] inputNames;
    protected Object context;
    protected Object outputOptions;
    protected Object invocationResult;

    protected abstract void prepare() throws Exception;

    protected abstract OperationResult processResult(OperationResult input) throws Exception;

    /**
     * Order matters: prepare must set the inputs, context and options before invoke reads them,
     * and the result is kept in a field for processResult.
     */
    public OperationResult execute() throws Exception {
        prepare();
        // The last two InvocationArguments values are always null here.
        invocationResult = invoke(getExecutor(), new InvocationArguments(inputValues, inputNames, null, null));
        return processResult(getExecutor().createResult(invocationResult, context, outputOptions));
    }

    protected Object invoke(OperationExecutor executor, InvocationArguments arguments) throws Exception {
        return executor.invoke(arguments);
    }

    /**
     * Both invoke and createResult go through this getter, so an override changes the executor for
     * both.
     */
    protected OperationExecutor getExecutor() {
        return executor;
    }
}
