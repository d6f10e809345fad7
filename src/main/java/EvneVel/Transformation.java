package EvneVel;

/**
 * A part of a ParsedSpec.
 */
public interface Transformation
{
}
