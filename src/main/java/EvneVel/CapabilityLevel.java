package EvneVel;

/**
 * All of a query runs at the source, part of it, or none.
 */
public enum CapabilityLevel
{
    None,
    Partial,
    Complete
}
