package EvneVel;

/**
 * A visitor that adds the column references of a command that its predicate takes to a list.
 */
public class ColumnCollector implements SqlVisitor
{
    private final NodeList columns;
    private final ColumnPredicate filter;

    public ColumnCollector(NodeList columns, ColumnPredicate filter)
    {
        this.columns = columns;
        this.filter = filter;
    }

    @Override
    public void visitStatement(TableReference node)
    {
    }

    @Override
    public void visitQuery(SqlCommand node)
    {
    }

    /**
     * Only column references the predicate accepts are added, in visiting order, without removing
     * repeats. The other visits add nothing.
     */
    @Override
    public void visitReference(SqlElement node)
    {
        if(node instanceof ColumnReference && filter.accepts((ColumnReference) node))
            columns.add(node);
    }

    @Override
    public void visitNode(SqlNode node)
    {
    }

    @Override
    public void visitClause(SqlClause clause)
    {
    }
}
