/*
 * Lets a literal serve as a select item that is its own expression, is named by its SQL text and
 * has no table.
 */
package EvneVel;

/**
 * A literal in a select list.
 */
public class ConstantItem extends LiteralValue implements SelectItem
{
    public ConstantItem(LiteralType type, String text)
    {
        super(type, text);
    }

    @Override
    public Expression getExpression()
    {
        return this;
    }

    @Override
    public String getName()
    {
        return toSql();
    }

    @Override
    public TableReference getTable()
    {
        return null;
    }
}
