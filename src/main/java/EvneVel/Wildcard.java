package EvneVel;

/**
 * Wildcards under the name some callers use.
 */
public class Wildcard extends Wildcards
{
}
