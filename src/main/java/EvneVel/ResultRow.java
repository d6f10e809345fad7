package EvneVel;

/**
 * A row of a result.
 */
public class ResultRow
{
}
