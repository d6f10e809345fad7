package EvneVel;

/**
 * A SELECT of a statement, as the query rules see it.
 */
public interface SelectNode extends QueryNode
{
}
