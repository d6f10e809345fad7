/*
 * Turns one parsed SELECT into rows in two stages. build reads the statement once and refuses what
 * cannot run. It rewrites the select items, WHERE and ORDER BY through SqlFunctions, and gathers
 * the equality inputs. open then fetches the table with those inputs and filters, sorts, slices
 * and projects the rows in memory. open reads all of this state from its plan argument, so build
 * must have run on that plan first.
 */
package EvneVel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plan of a SELECT on one table. The capability checker decides what the table's script can
 * answer; XML documents answer no clause, so the script is given the query's column = value
 * conditions as inputs and the driver runs the rest itself: WHERE in three-valued logic, ORDER BY,
 * OFFSET and LIMIT, and the projection through ColumnFilter. What the driver cannot run (GROUP
 * BY, DISTINCT, aggregates) is refused.
 */
public class PhysicalPlan
{
    private final QueryStatement statement;
    private final String catalog;
    private SelectQuery query;
    private XmlConnection connection;
    /**
     * The capability checker's answer for the statement; build reads its WHERE clause items to
     * decide whether to gather inputs.
     */
    private CapabilityResult verdict;
    private final List<String> labels = new ArrayList<String>();
    /**
     * One entry per select item, in select order, lined up with labels; null marks * so open can
     * expand it to the table's visible columns.
     */
    private final List<Expression> items = new ArrayList<Expression>();
    private Expression where;
    private final List<OrderItem> order = new ArrayList<OrderItem>();
    /**
     * Column name to literal text, in WHERE order; a later equality on the same column replaces
     * the earlier value.
     */
    private final Map<String, String> inputs = new LinkedHashMap<String, String>();

    public PhysicalPlan(QueryStatement statement, String catalog)
    {
        this.statement = statement;
        this.catalog = catalog;
    }

    public PhysicalPlan build(PlanContext context) throws Exception
    {
        // A select of any other type fails this cast with ClassCastException.
        query = (SelectQuery) statement.getSelect();
        connection = context.session;
        // DISTINCT and GROUP BY are refused before the capability check, since open has no step
        // that runs either.
        if(query.isDistinct())
            throw new QueryException("SQL", "DISTINCT is not supported.");
        if(query.getGroupBy() != null)
            throw new QueryException("SQL", "GROUP BY is not supported.");
        verdict = new DataSourceContext(context.session).getCapabilityChecker().executeWithQuery(new Query(statement, 1));
        for(SelectItem item : query.getSelectItems())
        {
            // An item whose outermost expression is a call to an aggregate name is refused.
            if(item.getExpression() instanceof FunctionCall && isAggregate(((FunctionCall) item.getExpression()).getName()))
                throw new QueryException("SQL", "The aggregate function " + ((FunctionCall) item.getExpression()).getName() + " is not supported.");
            // * gets the label * and a null item, so labels and items keep the same length and
            // positions.
            labels.add(item instanceof AllColumns ? "*" : item.getLabel());
            items.add(item instanceof AllColumns ? null : SqlFunctions.rewrite(item.getExpression()));
        }
        where = query.getWhere() == null ? null : SqlFunctions.rewrite(query.getWhere());
        // whereItems is null when the verdict is not a QueryCapabilityResult or has no clause
        // items. In that case every top-level equality becomes an input; otherwise inputs are
        // gathered only when the WHERE marker is among the WHERE items.
        List<Object> whereItems = verdict instanceof QueryCapabilityResult && ((QueryCapabilityResult) verdict).getClauseItems() != null
            ? ((QueryCapabilityResult) verdict).getClauseItems().get(Clause.Where) : null;
        if(whereItems == null || whereItems.contains(QueryCapabilityChecker.WHERE_MARKER))
            collectInputs(where);
        // Numeric ORDER BY items stay literals here and are resolved to select items in open.
        if(query.getOrderBy() != null)
            for(OrderItem item : query.getOrderBy())
                order.add(new OrderItem(SqlFunctions.rewrite(item.getExpression()), item.isDescending()));
        return this;
    }

    private static boolean isAggregate(String name)
    {
        // Matched ignoring case, so sum and SUM both count as aggregates.
        for(String a : new String[] {"COUNT", "COUNT_BIG", "AVG", "MAX", "MIN", "SUM", "COUNT_DISTINCT", "STDEV", "STDEVP", "VAR", "VARP"})
            if(a.equalsIgnoreCase(name))
                return true;
        return false;
    }

    /**
     * column = 'value' conditions joined by AND at the top of WHERE.
     */
    private void collectInputs(Expression e)
    {
        // Only AND nodes are walked, so an equality under OR or NOT gives no input. A condition
        // counts only with the column on the left and a non-NULL literal on the right, so 'x' =
        // col is not taken. Inputs only narrow what the script is asked for; WHERE is still
        // evaluated in full in open.
        if(e instanceof BinaryCondition && ((BinaryCondition) e).isAnd())
        {
            collectInputs(((BinaryCondition) e).getLeft());
            collectInputs(((BinaryCondition) e).getRight());
        }
        else if(e instanceof Comparison && ((Comparison) e).getOperator() == ComparisonOperator.EQUAL && ((Comparison) e).getLeft() instanceof ColumnReference
            && ((Comparison) e).getRight() instanceof LiteralValue && ((LiteralValue) ((Comparison) e).getRight()).type != LiteralType.NULL)
            inputs.put(((Comparison) e).getColumnName(), ((LiteralValue) ((Comparison) e).getRight()).text);
    }

    /**
     * Reads the table through its script with the plan's inputs, and runs the rest of the query
     * on the rows.
     */
    public RowSource open(PhysicalPlan plan, Object[] arguments, Integer timeout) throws Exception
    {
        // The script receives the inputs gathered by build, and the timeout becomes 0 when none is
        // given.
        RowTable source = plan.connection.table(plan.query.getTable().getName(), plan.inputs, timeout == null ? 0 : timeout.intValue());
        Column[] columns = source.getColumns();
        String[] names = new String[columns.length];
        for(int i = 0; i < names.length; i++)
            names[i] = columns[i].getName();
        // Every column named by a select item, WHERE or ORDER BY is checked before any row is
        // read, so an unknown column fails the query up front.
        for(Expression e : plan.items)
            plan.checkColumns(e, names);
        plan.checkColumns(plan.where, names);
        for(OrderItem o : plan.order)
            plan.checkColumns(o.getExpression(), names);
        EvaluationContext context = new EvaluationContext(names);
        List<Object[]> rows = new ArrayList<Object[]>();
        for(Object[] row : source.getRows())
        {
            context.setRow(row);
            // A row is kept only when WHERE yields TRUE; FALSE and UNKNOWN both drop it.
            if(plan.where == null || NotCondition.logic(plan.where.evaluate(context)) == TriStateBoolean.TRUE)
                rows.add(row);
        }
        if(!plan.order.isEmpty())
        {
            // Lists the select items the way ORDER BY numbers count them, with * expanded to one
            // reference per visible column. With SELECT *, b over three visible columns, ORDER BY
            // 4 names b.
            List<Expression> selected = new ArrayList<Expression>();
            for(Expression e : plan.items)
                if(e != null)
                    selected.add(e);
                else
                    for(int c = 0; c < names.length; c++)
                        if(source.isColumnVisible(c))
                            selected.add(new ColumnReference(null, names[c]));
            List<OrderItem> order = new ArrayList<OrderItem>();
            for(OrderItem o : plan.order)
                order.add(new OrderItem(ordinal(o.getExpression(), selected), o.isDescending()));
            // Sorting runs before OFFSET and LIMIT, so the slice is taken from the sorted rows.
            sort(rows, context, order);
        }
        // A missing OFFSET means 0, and a missing LIMIT gives -1, which the slice below reads as
        // no limit.
        int offset = whole(plan.query.getOffset(), "OFFSET", 0);
        int limit = whole(plan.query.getLimit(), "LIMIT", -1);
        // With 10 rows, OFFSET 8 and LIMIT 5, the slice is rows 8 to 9, since the end is min(10,
        // 13). An OFFSET past the end gives an empty list.
        rows = rows.subList(Math.min(offset, rows.size()), limit < 0 ? rows.size() : Math.min(rows.size(), offset + limit));
        List<String> spec = new ArrayList<String>();
        List<String> shown = new ArrayList<String>();
        List<Expression> computed = new ArrayList<Expression>();
        // spec names the column each output reads and shown holds the heading the caller sees. The
        // two grow together, in select order.
        for(int i = 0; i < plan.items.size(); i++)
        {
            Expression e = plan.items.get(i);
            if(e == null)
            {
                // * expands to the visible columns, each headed by its own name.
                for(int c = 0; c < names.length; c++)
                    if(source.isColumnVisible(c))
                    {
                        spec.add(names[c]);
                        shown.add(names[c]);
                    }
            }
            else if(e instanceof ColumnReference)
            {
                // A plain column reads the table column under the table's spelling of the name,
                // which index finds because checkColumns already proved it exists. The column is
                // shown under the item's label.
                spec.add(names[index(names, ((ColumnReference) e).getName())]);
                shown.add(plan.labels.get(i));
            }
            else
            {
                // Any other item is computed into a synthetic column #i, where i is its select
                // position. For example, SELECT a, UPPER(b) gives spec [a, #1].
                spec.add("#" + i);
                shown.add(plan.labels.get(i));
                computed.add(e);
            }
        }
        Column[] extended = new Column[names.length + computed.size()];
        System.arraycopy(columns, 0, extended, 0, columns.length);
        // Computed items are numbered k in select order, the order computed was filled in, so
        // column #i sits at names.length + k, where full[] stores its value.
        for(int i = 0, k = 0; i < plan.items.size(); i++)
            if(spec.contains("#" + i))
                extended[names.length + k++] = new Column("#" + i);
        List<Object[]> extendedRows = new ArrayList<Object[]>();
        for(Object[] row : rows)
        {
            Object[] full = new Object[extended.length];
            System.arraycopy(row, 0, full, 0, row.length);
            // Expressions are evaluated against the table row alone, so they see only the table's
            // columns.
            context.setRow(row);
            for(int k = 0; k < computed.size(); k++)
            {
                Object v = computed.get(k).evaluate(context);
                // A TriStateBoolean result is stored as its plain value, so a condition selected
                // as an item outputs that value.
                full[names.length + k] = v instanceof TriStateBoolean ? ((TriStateBoolean) v).getValue() : v;
            }
            extendedRows.add(full);
        }
        // ColumnFilter projects the extended table down to spec, and RowSource pairs it with the
        // shown headings.
        TableSource result = new ColumnFilter(new SelectTransform(), new ColumnSpec(spec.toArray(new String[0])), new RowTable(extended, extendedRows));
        return new RowSource(result, shown.toArray(new String[0]));
    }

    /**
     * The value of LIMIT or OFFSET, which must be a whole number; none where the clause is missing.
     */
    private static int whole(Expression e, String clause, int none) throws QueryException
    {
        // A missing clause gives the caller's default.
        if(e == null)
            return none;
        try
        {
            // Only a NUMBER literal that toInt reads as 0 or more is accepted. Anything else,
            // including an exception from the read, falls through to the error below. LIMIT 0
            // passes and yields no rows.
            if(e instanceof LiteralValue && ((LiteralValue) e).type == LiteralType.NUMBER && e.getLiteral().toInt(-1) >= 0)
                return e.getLiteral().toInt(none);
        }
        catch(Exception ex)
        {
        }
        throw new QueryException("SQL", clause + " takes a whole number, not " + e.toSql() + ".");
    }

    /**
     * An ORDER BY number names the select item at that position.
     */
    private static Expression ordinal(Expression e, List<Expression> selected) throws QueryException
    {
        // Only number literals are positions; any other expression, such as a column, is sorted on
        // as it stands.
        if(!(e instanceof LiteralValue) || ((LiteralValue) e).type != LiteralType.NUMBER)
            return e;
        // ORDER BY -1 fails inside whole, and ORDER BY 0 passes whole but fails the range check.
        int position = whole(e, "ORDER BY", 0);
        // Positions count from 1, so with three selected items ORDER BY 3 gives the third and
        // ORDER BY 4 is refused.
        if(position < 1 || position > selected.size())
            throw new QueryException("SQL", "ORDER BY " + position + " names no select item: the query selects " + selected.size() + ".");
        return selected.get(position - 1);
    }

    private static int index(String[] names, String name)
    {
        // Case-insensitive, first match wins, and -1 when the name is absent.
        for(int i = 0; i < names.length; i++)
            if(names[i].equalsIgnoreCase(name))
                return i;
        return -1;
    }

    /**
     * Refuses an expression that names a column the table does not have.
     */
    private void checkColumns(Expression e, String[] names) throws QueryException
    {
        // null stands for an absent WHERE or for *.
        if(e instanceof AllColumns || e == null)
            return;
        if(e instanceof ColumnReference && index(names, ((ColumnReference) e).getName()) < 0)
            throw new QueryException("SQL", "The column " + ((ColumnReference) e).getName() + " does not exist in the table " + query.getTable().getName() + ".");
        // Only these node types are descended; literals and other expressions pass unchecked.
        if(e instanceof FunctionCall)
            for(Expression arg : ((FunctionCall) e).getArguments())
                checkColumns(arg, names);
        else if(e instanceof Comparison)
        {
            checkColumns(((Comparison) e).getLeft(), names);
            // For IN-style lists, each value of the ValueList is checked as an expression.
            if(((Comparison) e).getRight() instanceof ValueList)
                for(Object v : ((ValueList) ((Comparison) e).getRight()).getValues())
                    checkColumns((Expression) v, names);
            else
                checkColumns(((Comparison) e).getRight(), names);
        }
        else if(e instanceof BinaryCondition)
        {
            checkColumns(((BinaryCondition) e).getLeft(), names);
            checkColumns(((BinaryCondition) e).getRight(), names);
        }
        else if(e instanceof NotCondition)
            checkColumns(((NotCondition) e).getOperand(), names);
        else if(e instanceof ComputedExpression)
            checkColumns(((ComputedExpression) e).getExpression(), names);
    }

    /**
     * Sorts the rows by the order items; NULL comes first going up.
     */
    private static void sort(List<Object[]> rows, EvaluationContext context, List<OrderItem> order) throws QueryException
    {
        // Each row's keys are evaluated once, before sorting, and paired with the row, so the
        // comparator only compares stored values.
        List<Object[][]> keyed = new ArrayList<Object[][]>();
        for(Object[] row : rows)
        {
            context.setRow(row);
            Object[] keys = new Object[order.size()];
            for(int i = 0; i < keys.length; i++)
                keys[i] = order.get(i).getExpression().evaluate(context);
            keyed.add(new Object[][] {row, keys});
        }
        // ArrayList.sort is stable, so rows with equal keys keep their WHERE order.
        keyed.sort((a, b) -> {
            for(int i = 0; i < order.size(); i++)
            {
                Object x = a[1][i];
                Object y = b[1][i];
                // NULL sorts below any value, and descending negates the whole result, so NULL
                // then comes last. Ascending keys 3, null, 1 give null, 1, 3; descending gives 3,
                // 1, null.
                int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : Comparison.compare(x, y);
                if(c != 0)
                    return order.get(i).isDescending() ? -c : c;
            }
            return 0;
        });
        // The caller's list is refilled in place with the rows in sorted order.
        rows.clear();
        for(Object[][] k : keyed)
            rows.add(k[0]);
    }
}
