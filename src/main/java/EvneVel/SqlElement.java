package EvneVel;

/**
 * A part of a SQL command, such as an argument or an expression.
 */
public interface SqlElement extends SqlNode
{
}
