package EvneVel;

/**
 * Rewrites IFNULL(a, b) as a CASE expression.
 */
final class IfNullToCaseRewriter implements FunctionConverter
{
    /**
     * Convert the given expression to a different one.
     * @param expression The function to be rewritten (the expression to modify).
     */
    @Override
    public ValueExpression rewrite(final Expression expression) throws Exception
    {
        // Assumes isIfNullCall passed, which guarantees two arguments. Builds CASE(null, a IS NOT
        // NULL, a, b). The first argument is left null as the operand slot.
        FunctionCall previousFunction = (FunctionCall)expression;
        ValueExpression testExpr = (ValueExpression)previousFunction.getArguments().get(0);
        ValueExpression defaultExpr = (ValueExpression)previousFunction.getArguments().get(1);
        ArgumentList newArguments = new ArgumentList();
        newArguments.add(null);
        newArguments.add(new ComparisonExpression(testExpr, Operator.IS_NOT, Literals.nullValue()));
        // The test expression object is used twice, in the condition and in the result, and is not
        // copied.
        newArguments.add(testExpr);
        newArguments.add(defaultExpr);

        if (previousFunction.hasQualifier())
        {
            return new FunctionCall("CASE", previousFunction.getQualifier(), newArguments);
        }
        else
        {
            return new FunctionCall("CASE", newArguments);
        }
    }

    /**
     * Checks whether the given expression is an IFNULL call with two arguments.
     * @param expression
     *            Check this object.
     * @return true when it is an if null function.
     */
    @Override
    public boolean isIfNullCall(final Expression expression)
    {
        if (!(expression instanceof FunctionCall))
        {
            return false;
        }
        FunctionCall previousFunction = (FunctionCall)expression;
        // Matches the name ignoring case, and only when there are exactly two arguments.
        return StringUtil.equalsIgnoreCase("IFNULL", previousFunction.getName())
			&& 2 == previousFunction.getArguments().size();
    }
}
