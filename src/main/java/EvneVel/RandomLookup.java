package EvneVel;

/**
 * A random lookup given to a paged result loader.
 */
public class RandomLookup
{
}
