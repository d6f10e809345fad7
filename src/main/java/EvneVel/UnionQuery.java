/*
 * Models a UNION of two queries as a QuerySpec. The column list and the table come from the left
 * query. The clauses of a single SELECT (joins, WHERE, grouping, ordering, LIMIT, OFFSET) report
 * none, and DISTINCT reports false.
 */
package EvneVel;

/**
 * left UNION right.
 */
public class UnionQuery extends QuerySpec implements SetOperationNode
{
    private final QuerySpec left;
    private final QuerySpec right;

    public UnionQuery(QuerySpec left, QuerySpec right)
    {
        this.left = left;
        this.right = right;
    }

    public QuerySpec getLeft()
    {
        return left;
    }

    public QuerySpec getRight()
    {
        return right;
    }

    /**
     * The left query's select items name the union's columns, as SQL takes a union's column names
     * from its first query.
     */
    @Override
    public NodeList<SelectItem> getSelectItems()
    {
        return left.getSelectItems();
    }

    @Override
    public TableReference getTable()
    {
        return left.getTable();
    }

    @Override
    public NodeList getJoins()
    {
        return null;
    }

    @Override
    public Expression getWhere()
    {
        return null;
    }

    @Override
    public boolean isDistinct()
    {
        return false;
    }

    @Override
    public Iterable<Expression> getGroupBy()
    {
        return null;
    }

    @Override
    public Iterable<OrderItem> getOrderBy()
    {
        return null;
    }

    @Override
    public Expression getLimit()
    {
        return null;
    }

    @Override
    public Expression getOffset()
    {
        return null;
    }
}
