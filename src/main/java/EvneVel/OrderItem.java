/*
 * Holds one ORDER BY term: the expression to sort on and whether it sorts downward. Both are fixed
 * when the item is built.
 */
package EvneVel;

/**
 * An item of ORDER BY.
 */
public class OrderItem implements SqlClause
{
    private final Expression expression;
    private final boolean descending;

    public OrderItem(Expression expression, boolean descending)
    {
        this.expression = expression;
        this.descending = descending;
    }

    public Expression getExpression()
    {
        return expression;
    }

    public boolean isDescending()
    {
        return descending;
    }
}
