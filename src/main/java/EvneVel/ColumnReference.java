/*
 * Names a column, optionally qualified by a table, and serves as both a value expression and a
 * select item that is its own expression. Its value comes from the context by name alone, and its
 * SQL text is the bare name.
 */
package EvneVel;

/**
 * A column, optionally of a named table.
 */
public class ColumnReference implements ValueExpression, SelectItem
{
    private TableReference table;
    private final String name;

    public ColumnReference(TableReference table, String name)
    {
        this.table = table;
        this.name = name;
    }

    @Override
    public TableReference getTable()
    {
        return table;
    }

    /**
     * ColumnNormalizer.normalize calls this to replace the table with the target table at the
     * matching position.
     */
    public void setTable(TableReference table)
    {
        this.table = table;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Expression getExpression()
    {
        return this;
    }

    @Override
    public String getLabel()
    {
        return name;
    }

    @Override
    public String toSql()
    {
        return name;
    }

    @Override
    public Object evaluate(EvaluationContext context) throws QueryException
    {
        return context.getColumn(name);
    }
}
