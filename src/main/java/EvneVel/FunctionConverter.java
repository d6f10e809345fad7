package EvneVel;

/**
 * A rewrite of one SQL function into another. accepts tells whether the rewrite applies to an
 * expression and apply makes it; a converter implements one of the three pairs of names, and
 * the other names hand on to it.
 */
public interface FunctionConverter
{
    default boolean accepts(Expression expression)
    {
        // A converter that overrides none of accepts, canConvert or isIfNullCall accepts nothing,
        // because isIfNullCall is false by default.
        return canConvert(expression);
    }

    default boolean canConvert(Expression expression)
    {
        return isIfNullCall(expression);
    }

    default boolean isIfNullCall(Expression expression)
    {
        return false;
    }

    default ExpressionNode apply(Expression expression) throws Exception
    {
        // Throws ClassCastException when convert returns a node that is not an ExpressionNode.
        return (ExpressionNode) convert(expression);
    }

    default QueryNode convert(Expression expression) throws Exception
    {
        return rewrite(expression);
    }

    default ValueExpression rewrite(Expression expression) throws Exception
    {
        throw new QueryException("SQL", "The converter has no rewrite for " + expression.toSql() + ".");
    }
}
