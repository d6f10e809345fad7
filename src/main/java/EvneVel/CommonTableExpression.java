package EvneVel;

/**
 * A WITH name AS (query) of a statement.
 */
public class CommonTableExpression
{
}
