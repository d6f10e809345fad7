package EvneVel;

/**
 * Does the work of an operation: invoke runs it with its arguments, and createResult turns what
 * that gave into the operation's result.
 */
interface OperationExecutor {
    /**
     * Whatever it returns is what createResult receives as invocationResult.
     */
    Object invoke(InvocationArguments arguments) throws Exception;

    OperationResult createResult(Object invocationResult, Object context, Object outputOptions) throws Exception;
}
