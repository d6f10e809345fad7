package EvneVel;

/**
 * A UNION of two queries, as the query rules see it.
 */
public interface SetOperationNode extends QueryNode
{
}
