package EvneVel;

/**
 * Runs the executor directly with the stored inputs; prepare and processResult add nothing.
 */
class OperationRunner extends OperationBase {
    @Override
    protected void prepare() throws Exception {
        // No-op
    }


    @Override
    protected OperationResult processResult(OperationResult input) throws Exception {
        // The result passes through unchanged.
        return input;
    }


    /**
     * The invocation result is stored in the field before the executor turns it into the returned
     * result.
     */
    @Override
    public OperationResult execute() throws Exception {
        // Invoke the executor with the input values.
        invocationResult = invoke(getExecutor(), new InvocationArguments(inputValues, inputNames, null, null));

        // Build the return value.
        return getExecutor().createResult(invocationResult, context, outputOptions);
    }
}
