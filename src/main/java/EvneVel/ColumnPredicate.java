package EvneVel;

/**
 * A test on the column references a ColumnCollector meets: it takes every column but *, which
 * stands for all of them.
 */
public class ColumnPredicate
{
    /**
     * Rejects AllColumns and its subclasses; every other reference passes.
     */
    public boolean accepts(ColumnReference column)
    {
        return !(column instanceof AllColumns);
    }
}
