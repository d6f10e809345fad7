/*
 * Rule checker that validates SELECT and set-operation nodes with an OperationValidator. Any
 * validation exception is added to the shared error list instead of being thrown.
 */
package EvneVel;

import java.util.List;

public final class OperationExpressionChecker
extends RuleChecker
{
    public OperationExpressionChecker(final CheckOptions options, final List<Exception> errors)
    {
        super(RuleType.OperationExpression, options, errors);
    }

    @Override
    public void check(QueryNode opExpr, CheckContext aCtx)
    {
        try {
            OperationValidator validator = new OperationValidator();
            validator.validate(new NodeCursor(opExpr));
        }
        catch (Exception e) 
        {
            // The exception is collected so checking can go on and report every error together.
            errors.add(e);
        }
    }

    @Override
    protected boolean isApplicable(QueryNode opExpr)
    {
    	return (opExpr instanceof SelectNode) || (opExpr instanceof SetOperationNode);
    }

}
