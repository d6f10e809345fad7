package EvneVel;

/**
 * What a Java procedure is made in: the operation that lists and runs the procedures.
 */
public interface ProviderContext
{
}
