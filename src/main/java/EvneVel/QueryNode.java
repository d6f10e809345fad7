package EvneVel;

/**
 * A node of a parsed SQL statement.
 */
public interface QueryNode
{
}
