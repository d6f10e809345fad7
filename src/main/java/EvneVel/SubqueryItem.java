package EvneVel;

/**
 * A subquery in a select list.
 */
public class SubqueryItem extends ExpressionItem
{
    public SubqueryItem(SubqueryExpression subquery, String alias)
    {
        // Registered as an ordinary expression item under the alias.
        super(subquery, alias);
    }
}
