package EvneVel;

/**
 * A statement run inside a call, with the call's parameters pushed first.
 */
public interface RemoteStatement
{
    /**
     * Errors of the statement reach the caller as QueryException.
     */
    void execute(OperationCall call) throws QueryException;
}
