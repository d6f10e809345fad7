/*
 * Joins two expressions with AND or OR. toSql renders them in parentheses, and evaluate combines
 * their results in three-valued logic.
 */
package EvneVel;

/**
 * Two conditions joined by AND or OR, in SQL's three-valued logic.
 */
public class BinaryCondition implements ValueExpression, BinaryExpression
{
    private final Expression left;
    private final Expression right;
    private final boolean and;

    public BinaryCondition(Expression left, Expression right, boolean and)
    {
        this.left = left;
        this.right = right;
        this.and = and;
    }

    public Expression getLeft()
    {
        return left;
    }

    public Expression getRight()
    {
        return right;
    }

    public boolean isAnd()
    {
        return and;
    }

    @Override
    public String toSql()
    {
        // Every join gets its own parentheses, so nesting stays unambiguous, as in (x AND (y OR
        // z)).
        return "(" + left.toSql() + (and ? " AND " : " OR ") + right.toSql() + ")";
    }

    @Override
    public Object evaluate(EvaluationContext context) throws QueryException
    {
        // NotCondition.logic turns each result into a TriStateBoolean; both sides are always
        // evaluated, with no short-circuit.
        TriStateBoolean a = NotCondition.logic(left.evaluate(context));
        TriStateBoolean b = NotCondition.logic(right.evaluate(context));
        return and ? TriStateBoolean.and(a, b) : TriStateBoolean.or(a, b);
    }
}
