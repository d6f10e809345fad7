/*
 * Wraps a parse-tree node and offers typed views of it; each view checks the node's type and gives
 * null on a mismatch.
 */
package EvneVel;

/**
 * A parsed statement: a query, or a command the driver executes.
 */
public class QueryStatement implements QueryNode
{
    protected QueryNode parent;

    public QueryStatement(QueryNode parent)
    {
        this.parent = parent;
    }

    /**
     * The query when the statement is one.
     */
    public QuerySpec getSelect()
    {
        return parent instanceof QuerySpec ? (QuerySpec) parent : null;
    }

    public DataStatement getDataStatement()
    {
        SelectQuery select = parent instanceof SelectQuery ? (SelectQuery) parent : null;
        // Only a SelectQuery parent yields a DataStatement, built anew from its tables and select
        // items on each call.
        return select == null ? null : new DataStatement(select.getTables(), select.getSelectItems());
    }

    public CommandStatement getCommand()
    {
        return null;
    }

    public QuerySource getSource()
    {
        return getSelect() == null ? null : new QuerySource(getSelect().getTable());
    }

    public void execute(ExecutionScope scope) throws Exception
    {
        throw new QueryException("SQL", "The statement cannot be executed.");
    }

    @Override
    public Object clone()
    {
        // The copy is always a plain QueryStatement sharing the same parent node, whatever the
        // original's runtime class.
        QueryStatement copy = new QueryStatement(null);
        copy.copyFrom(this);
        return copy;
    }

    protected void copyFrom(QueryStatement original)
    {
        parent = original.parent;
    }
}
