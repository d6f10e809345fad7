package EvneVel;

/**
 * A position in a query's tree.
 */
public class NodeCursor
{
    /**
     * Final, so the cursor stays on the node it was created with.
     */
    public final QueryNode node;

    public NodeCursor(QueryNode node)
    {
        this.node = node;
    }
}
