package EvneVel;

/**
 * Qualifies column references against tables. A column that names a table of the source list is
 * given the target table at the same place; a column that names none is given the only target
 * table (and stays as it is when there are several); a column of a table the list does not have is
 * an error. As a visitor, it qualifies the columns of its list against the tables of the query
 * they stand in.
 */
public class ColumnNormalizer implements SqlVisitor
{
    private final NodeList columns;
    /**
     * Empty until visitQuery runs, so a qualified column met before any query throws.
     */
    private NodeList<TableReference> tables = new NodeList<TableReference>();

    public ColumnNormalizer(NodeList columns)
    {
        this.columns = columns;
    }

    /**
     * Only ColumnReference elements change. The lists are paired by position up to the shorter
     * one, so a source table past the end of the targets is an error; names match ignoring case.
     */
    public static void normalize(SqlElement element, NodeList<TableReference> sourceTables, NodeList<TableReference> targetTables) throws QueryException
    {
        if(!(element instanceof ColumnReference))
            return;
        ColumnReference column = (ColumnReference) element;
        if(column.getTable() == null)
        {
            if(targetTables.size() == 1)
                column.setTable(targetTables.get(0));
            return;
        }
        for(int i = 0; i < sourceTables.size() && i < targetTables.size(); i++)
        {
            if(sourceTables.get(i).getName().equalsIgnoreCase(column.getTable().getName()))
            {
                column.setTable(targetTables.get(i));
                return;
            }
        }
        throw Errors.create(ErrorCategory.SQL, "The column {0}.{1} names a table the query does not have.", column.getTable().getName(), column.getName());
    }

    /**
     * Takes the tables of the query whose columns follow.
     */
    @Override
    public void visitQuery(SqlCommand node)
    {
        tables = node instanceof SelectCommand ? ((SelectCommand) node).getTables() : new NodeList<TableReference>();
    }

    @Override
    public void visitReference(SqlElement node) throws QueryException
    {
        // The query's tables serve as both lists, so a qualified column is given the query's own
        // reference of that name.
        if(columns.contains(node))
            normalize(node, tables, tables);
    }

    @Override
    public void visitStatement(TableReference node)
    {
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
