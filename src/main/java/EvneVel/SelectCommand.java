package EvneVel;

/**
 * A SELECT as a command: the query of the same parts, whose nodes a visitor walks.
 */
public class SelectCommand extends QueryCommand
{
    private final SelectQuery query;

    public SelectCommand(NodeList<SelectItem> items, NodeList<Join> joins, Expression where, NodeList<OrderItem> orderBy, NodeList<SqlExpression> groupBy,
            boolean distinct, TableReference from, NodeList<SqlParameter> parameters, boolean raw, Expression limit, Expression offset, boolean all,
            ConditionClause having)
    {
        this(new SelectQuery(items, joins, where, orderBy, (NodeList) groupBy, distinct, from, parameters, raw, limit, offset, all, having));
    }

    private SelectCommand(SelectQuery query)
    {
        super(null);
        this.query = query;
        target = query.getTable();
    }

    public NodeList<TableReference> getTables()
    {
        return query.getTables();
    }

    /**
     * Visits the command, the expressions of its select list, WHERE, GROUP BY, HAVING, ORDER BY,
     * LIMIT and OFFSET, then the tables of its joins and its FROM table: the tables last, since a
     * subquery in them has columns of its own.
     */
    @Override
    public void accept(SqlVisitor visitor) throws Exception
    {
        visitor.visitQuery(this);
        for(SelectItem item : query.getSelectItems())
            visit(item.getExpression(), visitor);
        visit(query.getWhere(), visitor);
        for(Expression e : query.getGroupBy())
            visit(e, visitor);
        visit(query.getHaving(), visitor);
        for(OrderItem item : query.getOrderBy())
        {
            visitor.visitClause(item);
            visit(item.getExpression(), visitor);
        }
        visit(query.getLimit(), visitor);
        visit(query.getOffset(), visitor);
        for(int i = 0; query.getJoins() != null && i < query.getJoins().size(); i++)
            ((Join) query.getJoins().get(i)).getTable().accept(visitor);
        if(query.getTable() != null)
            query.getTable().accept(visitor);
    }

    private static void visit(Object node, SqlVisitor visitor) throws QueryException
    {
        if(!(node instanceof SqlNode))
            return;
        visitor.visitNode((SqlNode) node);
        if(node instanceof ColumnReference)
            visitor.visitReference((ColumnReference) node);
        else if(node instanceof BinaryExpression)
        {
            visit(((BinaryExpression) node).getLeft(), visitor);
            visit(((BinaryExpression) node).getRight(), visitor);
        }
        else if(node instanceof NotCondition)
            visit(((NotCondition) node).getOperand(), visitor);
        else if(node instanceof ComputedExpression)
            visit(((ComputedExpression) node).getExpression(), visitor);
        else if(node instanceof FunctionCall)
        {
            for(Expression argument : ((FunctionCall) node).getArguments())
                visit(argument, visitor);
        }
        else if(node instanceof ValueList)
        {
            for(Object value : ((ValueList) node).getValues())
                visit(value, visitor);
        }
    }

    @Override
    public Object clone()
    {
        SelectCommand copy = new SelectCommand(query);
        copy.copyFrom(this);
        return copy;
    }
}
