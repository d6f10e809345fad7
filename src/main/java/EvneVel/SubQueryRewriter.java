/*
 * Walks a select's WHERE tree and hands each IN-subquery condition it reaches to the next step,
 * flagged negated when an odd number of NOTs enclose it.
 */
package EvneVel;

import java.util.List;

/**
 * Hands each IN (subquery) condition of a query's WHERE to the rewrite, with whether a NOT stands
 * over it.
 */
public class SubQueryRewriter
{
    private final RewriteStep next;
    private final List<Exception> errors;

    public SubQueryRewriter(RewriteStep next, List<Exception> errors)
    {
        this.next = next;
        this.errors = errors;
    }

    public void rewrite(SelectNode node, CheckOptions options, CheckContext context)
    {
        // Null options still let the walk run; only a rewrite flag of false stops it.
        if(options != null && !options.rewrite)
            return;
        visit(((SelectQuery) node).getWhere(), false, context);
    }

    /**
     * Expressions of any other kind are skipped along with everything beneath them.
     */
    private void visit(Expression e, boolean negated, CheckContext context)
    {
        if(e instanceof InSubqueryCondition)
            next.process((InSubqueryCondition) e, negated, context);
        else if(e instanceof BinaryCondition)
        {
            // Both sides keep the same flag, so in NOT (a AND b IN (...)) the subquery arrives
            // negated.
            visit(((BinaryCondition) e).getLeft(), negated, context);
            visit(((BinaryCondition) e).getRight(), negated, context);
        }
        else if(e instanceof NotCondition)
            visit(((NotCondition) e).getOperand(), !negated, context);
    }
}
