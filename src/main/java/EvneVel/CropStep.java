package EvneVel;

import java.util.List;

/**
 * Keeps a join only when its table is named; a rewrite without one is an error.
 */
public class CropStep
{
    private final PlaceholderStep next;
    private final List<Exception> errors;

    public CropStep(PlaceholderStep next, List<Exception> errors)
    {
        this.next = next;
        this.errors = errors;
    }

    public void process(Join join, CheckContext context)
    {
        // A join without a table is recorded as an error and not passed on; nothing is thrown, so
        // processing continues.
        if(join.getTable() == null)
            errors.add(new QueryException("SQL", "The subquery of IN names no table."));
        else
            next.process(join, context);
    }
}
