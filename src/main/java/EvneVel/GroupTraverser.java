/*
 * Records whether a SELECT's WHERE contains an IN (subquery) condition. It descends through both
 * sides of binary conditions and the operand of NOT, and any other expression ends the descent.
 */
package EvneVel;

/**
 * Looks through a query's WHERE for IN (subquery) conditions.
 */
public class GroupTraverser
{
    /**
     * Once set, stays true for later traverse calls on the same instance.
     */
    private boolean match;

    public void traverse(QueryNode node) throws Exception
    {
        // Queries of any other kind are not examined.
        if(node instanceof SelectQuery)
            visit(((SelectQuery) node).getWhere());
    }

    private void visit(Expression e)
    {
        if(e instanceof InSubqueryCondition)
            match = true;
        else if(e instanceof BinaryCondition)
        {
            visit(((BinaryCondition) e).getLeft());
            visit(((BinaryCondition) e).getRight());
        }
        else if(e instanceof NotCondition)
            visit(((NotCondition) e).getOperand());
    }

    public boolean hasMatch()
    {
        return match;
    }
}
