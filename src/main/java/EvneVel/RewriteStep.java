package EvneVel;

import java.util.List;

/**
 * Turns an IN (subquery) condition into a semi join, NOT IN into an anti join.
 */
public class RewriteStep
{
    private final CropStep next;
    private final List<Exception> errors;

    public RewriteStep(CropStep next, List<Exception> errors)
    {
        this.next = next;
        this.errors = errors;
    }

    public void process(InSubqueryCondition condition, boolean negated, CheckContext context)
    {
        // NOT IN becomes an anti join, keeping rows with no match; IN becomes a semi join, keeping
        // rows with one.
        next.process(new Join(negated ? JoinType.LEFT_ANTI : JoinType.LEFT_SEMI, condition.getSubquery().getTable()), context);
    }
}
