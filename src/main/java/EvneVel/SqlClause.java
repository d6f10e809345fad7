package EvneVel;

/**
 * An item of a clause of a query that is not an expression, such as an ORDER BY item.
 */
public interface SqlClause extends SqlNode
{
}
