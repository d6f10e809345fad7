package EvneVel;

/**
 * Comparison under the name the rewrites use.
 */
public class ComparisonExpression extends Comparison
{
    /**
     * Narrows Comparison: both sides must be ValueExpressions.
     */
    public ComparisonExpression(ValueExpression left, ComparisonOperator operator, ValueExpression right)
    {
        super(left, operator, right);
    }
}
