package EvneVel;

/**
 * Gives the capability checker of a context.
 */
public interface CheckerProvider
{
    CapabilityChecker getCapabilityChecker();
}
