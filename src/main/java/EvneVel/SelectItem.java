package EvneVel;

/**
 * An item of a select list: its expression, its name and the table it comes from.
 */
public interface SelectItem
{
    Expression getExpression();

    String getName();

    TableReference getTable();

    /**
     * The name of the item's column in the result.
     */
    default String getLabel()
    {
        return getExpression().toSql();
    }
}
