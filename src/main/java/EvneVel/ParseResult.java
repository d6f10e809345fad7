package EvneVel;

/**
 * What parsing a schema document gives.
 */
public interface ParseResult
{
}
