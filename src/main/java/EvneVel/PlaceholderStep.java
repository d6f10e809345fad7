package EvneVel;

import java.util.List;

/**
 * The last step of a rule's rewrite: it records the join the rewrite made.
 */
public class PlaceholderStep
{
    protected final RuleType type;
    protected final List<Exception> errors;

    public PlaceholderStep(RuleType type, Object data, List<Exception> errors)
    {
        this.type = type;
        this.errors = errors;
    }

    /**
     * Only adds the join to the context.
     */
    public void process(Join join, CheckContext context)
    {
        // Joins are appended in the order the steps process them, duplicates included.
        context.joins.add(join);
    }
}
