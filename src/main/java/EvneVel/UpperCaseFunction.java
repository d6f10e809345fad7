/*
 * Rewrites a call to the function UCASE, matched in any letter case, into an UPPER call with the
 * same arguments, keeping any qualifier. apply casts without checking, so accepts must return true
 * for the expression before apply is called.
 */
package EvneVel;

final class UpperCaseFunction
    implements FunctionConverter
{

    UpperCaseFunction()
    {
    }

    @Override
    public ExpressionNode apply(Expression expression)
        throws Exception
    {
        FunctionCall functionCall = (FunctionCall)expression;
        if(functionCall.hasQualifier())
            return new FunctionCall("UPPER", functionCall.getQualifier(), functionCall.getArguments());
        else
            return new FunctionCall("UPPER", functionCall.getArguments());
    }

    @Override
    public boolean accepts(Expression expression)
    {
        return (expression instanceof FunctionCall) && StringUtil.equalsIgnoreCase("UCASE", expression.getName());
    }
}
