package EvneVel;

/**
 * Base of the types that are a source.
 */
public interface Source
{
}
