/*
 * Pairs an expression with the alias it is selected under; the alias answers both getName and
 * getLabel, and the item names no table.
 */
package EvneVel;

/**
 * A select item with an alias.
 */
public class ExpressionItem implements SelectItem
{
    private final Expression expression;
    private final String alias;

    public ExpressionItem(Expression expression, String alias)
    {
        this.expression = expression;
        this.alias = alias;
    }

    @Override
    public Expression getExpression()
    {
        return expression;
    }

    @Override
    public String getName()
    {
        return alias;
    }

    @Override
    public TableReference getTable()
    {
        // Always null, so callers find no table for an aliased item.
        return null;
    }

    @Override
    public String getLabel()
    {
        return alias;
    }
}
