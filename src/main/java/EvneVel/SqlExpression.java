package EvneVel;

/**
 * An expression of a SQL command.
 */
public interface SqlExpression extends SqlElement
{
}
