package EvneVel;

/**
 * An operation context with the running call behind it.
 */
public interface ServiceConnection extends OperationContext
{
    OperationCall getContext();
}
