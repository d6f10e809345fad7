package EvneVel;

/**
 * How much of a query its source can run.
 */
public interface CapabilityResult
{
    CapabilityLevel getLevel();

    default boolean isAvailable()
    {
        return getLevel() != CapabilityLevel.None;
    }
}
