package EvneVel;

/**
 * A select item computed from an expression other than a column, a function or a literal.
 */
public class ComputedExpression implements ValueExpression, SelectItem
{
    private final Expression expression;

    public ComputedExpression(Expression expression)
    {
        this.expression = expression;
    }

    @Override
    public Expression getExpression()
    {
        return expression;
    }

    /**
     * The SQL text serves as the name, so two items with the same expression share a name.
     */
    @Override
    public String getName()
    {
        return expression.toSql();
    }

    /**
     * Never tied to a table.
     */
    @Override
    public TableReference getTable()
    {
        return null;
    }

    @Override
    public String toSql()
    {
        return expression.toSql();
    }

    @Override
    public Object evaluate(EvaluationContext context) throws QueryException
    {
        return expression.evaluate(context);
    }
}
