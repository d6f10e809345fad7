package EvneVel;

/**
 * ExecutionContext under the name some procedures use for the call they run in.
 */
public interface ExecutionRequest extends ExecutionContext
{
}
