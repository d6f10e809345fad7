/*
 * Holds one parsed SELECT in final fields that the constructor stores as given and the getters
 * return as they are. A clause the statement lacks reads back as null. getTables is the one getter
 * that builds something: it wraps the single FROM table in a new list. SqlParsers.parseSelect is
 * the code shown that builds these objects, and it always passes null joins and a null HAVING.
 */
package EvneVel;

/**
 * SELECT [DISTINCT] items FROM table [joins] [WHERE] [GROUP BY] [HAVING] [ORDER BY] [LIMIT]
 * [OFFSET].
 */
public class SelectQuery extends QuerySpec implements SelectNode
{
    private final NodeList<SelectItem> items;
    private final NodeList<Join> joins;
    private final Expression where;
    private final NodeList<OrderItem> orderBy;
    private final NodeList<Expression> groupBy;
    private final boolean distinct;
    private final TableReference from;
    private final Expression limit;
    private final Expression offset;
    private final ConditionClause having;

    /**
     * Each argument is stored by reference, so a list changed after construction also changes what
     * the getters return.
     */
    public SelectQuery(NodeList<SelectItem> items, NodeList<Join> joins, Expression where, NodeList<OrderItem> orderBy, NodeList<Expression> groupBy,
            boolean distinct, TableReference from, NodeList<SqlParameter> parameters, boolean raw, Expression limit, Expression offset, boolean all,
            ConditionClause having)
    {
        this.items = items;
        this.joins = joins;
        this.where = where;
        this.orderBy = orderBy;
        this.groupBy = groupBy;
        this.distinct = distinct;
        this.from = from;
        this.limit = limit;
        this.offset = offset;
        this.having = having;
    }

    @Override
    public NodeList<SelectItem> getSelectItems()
    {
        return items;
    }

    @Override
    public TableReference getTable()
    {
        return from;
    }

    /**
     * Builds a new list on each call, so adding to it leaves the query unchanged; the list is
     * empty, not null, when there is no FROM table.
     */
    public NodeList<TableReference> getTables()
    {
        NodeList<TableReference> tables = new NodeList<TableReference>();
        if(from != null)
            tables.add(from);
        return tables;
    }

    @Override
    public NodeList getJoins()
    {
        return joins;
    }

    @Override
    public Expression getWhere()
    {
        return where;
    }

    @Override
    public boolean isDistinct()
    {
        return distinct;
    }

    /**
     * This is null, not an empty list, when the statement had no GROUP BY, so callers must check
     * for null before iterating.
     */
    @Override
    public Iterable<Expression> getGroupBy()
    {
        return groupBy;
    }

    /**
     * This is null when there was no ORDER BY; each item holds its expression and whether DESC was
     * given.
     */
    @Override
    public Iterable<OrderItem> getOrderBy()
    {
        return orderBy;
    }

    /**
     * Holds the expression after LIMIT as parseSelect reads it with primary: a literal, a
     * parameter or a negated number, or null when the statement had no LIMIT.
     */
    @Override
    public Expression getLimit()
    {
        return limit;
    }

    @Override
    public Expression getOffset()
    {
        return offset;
    }

    public ConditionClause getHaving()
    {
        return having;
    }
}
