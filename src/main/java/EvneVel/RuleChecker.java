package EvneVel;

import java.util.List;

/**
 * A rule of queries: where it applies, it checks (or rewrites) the query, adding what goes wrong
 * to errors.
 */
public abstract class RuleChecker
{
    protected final RuleType type;
    protected final CheckOptions options;
    /**
     * The caller's list is shared, so one pass over many checkers gathers every rule's errors in
     * it.
     */
    protected final List<Exception> errors;

    protected RuleChecker(RuleType type, CheckOptions options, List<Exception> errors)
    {
        this.type = type;
        this.options = options;
        this.errors = errors;
    }

    /**
     * Checks the node when the rule applies to it; true when it did.
     */
    public boolean apply(QueryNode node, CheckContext context)
    {
        // A rule that does not apply leaves the node and the errors untouched; false tells the
        // caller no check ran.
        if(!isApplicable(node))
            return false;
        check(node, context);
        return true;
    }

    public abstract void check(QueryNode node, CheckContext context);

    protected abstract boolean isApplicable(QueryNode node);
}
