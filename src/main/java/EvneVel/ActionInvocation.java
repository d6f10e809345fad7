package EvneVel;

/**
 * A run of a procedure: the procedure it runs.
 */
public interface ActionInvocation
{
    /**
     * The procedure this run executes.
     */
    FileOperationBase getAction();
}
