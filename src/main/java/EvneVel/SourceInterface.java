package EvneVel;

/**
 * Has no members. It only marks Source types.
 */
public interface SourceInterface 
    extends Source
{
    // Marker interface
}
