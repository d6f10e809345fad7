package EvneVel;

/**
 * The command an expression is parsed for.
 */
public interface SqlContext
{
}
