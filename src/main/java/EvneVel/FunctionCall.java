/*
 * A function call that serves both as an expression and as a select item. toSql prints the
 * optional qualifier, the name and the arguments. evaluate looks the name up in SqlFunctions,
 * evaluates each argument against the current row, and hands the values to the function. A
 * QueryException from the function passes through as is, and any other exception becomes a
 * QueryException that carries the function's name.
 */
package EvneVel;

/**
 * A call of a SQL function, optionally qualified by a schema: NAME(arguments).
 */
public class FunctionCall implements ValueExpression, ExpressionNode, SelectItem
{
    private final String name;
    private final Object qualifier;
    private final ArgumentList arguments;

    public FunctionCall(String name, ArgumentList arguments)
    {
        this(name, null, arguments);
    }

    public FunctionCall(String name, NodeList<SqlExpression> arguments)
    {
        // Starts from an empty list and casts each node to Expression; a node that is not one
        // throws ClassCastException.
        this(name, null, new ArgumentList());
        for(SqlExpression argument : arguments)
            this.arguments.add((Expression) argument);
    }

    public FunctionCall(String name, Object qualifier, ArgumentList arguments)
    {
        this.name = name;
        this.qualifier = qualifier;
        this.arguments = arguments;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public ArgumentList getArguments()
    {
        return arguments;
    }

    public boolean hasQualifier()
    {
        return qualifier != null;
    }

    public Object getQualifier()
    {
        return qualifier;
    }

    public boolean hasSchema()
    {
        return hasQualifier();
    }

    public Object getSchema()
    {
        return getQualifier();
    }

    @Override
    public Expression getExpression()
    {
        return this;
    }

    @Override
    public TableReference getTable()
    {
        return null;
    }

    @Override
    public String toSql()
    {
        // With qualifier s, name F and arguments a and a null entry, this builds "s.F(a, NULL)".
        StringBuilder sql = new StringBuilder(hasQualifier() ? qualifier + "." + name : name).append('(');
        for(int i = 0; i < arguments.size(); i++)
            sql.append(i > 0 ? ", " : "").append(arguments.get(i) == null ? "NULL" : arguments.get(i).toSql());
        return sql.append(')').toString();
    }

    @Override
    public Object evaluate(EvaluationContext context) throws QueryException
    {
        FunctionBase function = SqlFunctions.find(name);
        if(function == null)
            throw new QueryException("SQL", "The function " + name + " is not supported.");
        Object[] values = new Object[arguments.size()];
        for(int i = 0; i < values.length; i++)
            values[i] = arguments.get(i) == null ? null : arguments.get(i).evaluate(context);
        try
        {
            return function.evaluate(context, values);
        }
        catch(QueryException ex)
        {
            // Rethrown unchanged so its message is not wrapped a second time.
            throw ex;
        }
        catch(Exception ex)
        {
            throw new QueryException("SQL", name + ": " + StringUtil.describe(ex));
        }
    }
}
