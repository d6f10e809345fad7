package EvneVel;

/**
 * column IN (subquery); the driver does not run subqueries.
 */
public class InSubqueryCondition extends Comparison
{
    private final SelectQuery subquery;

    public InSubqueryCondition(ColumnReference column, SelectQuery subquery)
    {
        // The subquery also becomes the comparison's right side, so both paths reach it.
        super(column, ComparisonOperator.IN, new SubqueryExpression(subquery));
        this.subquery = subquery;
    }

    public SelectQuery getSubquery()
    {
        return subquery;
    }
}
