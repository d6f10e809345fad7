/*
 * Abstract view of a query's parts that subclasses supply; QueryStatement returns it from
 * getSelect when its parent node is one.
 */
package EvneVel;

/**
 * A query: its select list, table, joins and clauses.
 */
public abstract class QuerySpec implements QueryNode
{
    public abstract NodeList<SelectItem> getSelectItems();

    public abstract TableReference getTable();

    public abstract NodeList getJoins();

    public abstract Expression getWhere();

    public abstract boolean isDistinct();

    public abstract Iterable<Expression> getGroupBy();

    public abstract Iterable<OrderItem> getOrderBy();

    public abstract Expression getLimit();

    public abstract Expression getOffset();

    /**
     * Defaults to null, not an empty list, unless overridden.
     */
    public NodeList getCommonTableExpressions()
    {
        return null;
    }
}
