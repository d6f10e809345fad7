/*
 * Holds the expressions of an IN list. toSql renders them as a parenthesized, comma-separated
 * list. evaluateValues evaluates each one against a context, while evaluating the list as a single
 * value throws.
 */
package EvneVel;

/**
 * The list of values of IN (...).
 */
public class ValueList implements ValueExpression
{
    private final NodeList<Expression> values;

    public ValueList(NodeList<Expression> values)
    {
        this.values = values;
    }

    public Object[] getValues()
    {
        return values.toArray();
    }

    public Object[] evaluateValues(EvaluationContext context) throws QueryException
    {
        Object[] result = new Object[values.size()];
        // Evaluated in list order; an exception from any item stops the rest.
        for(int i = 0; i < result.length; i++)
            result[i] = values.get(i).evaluate(context);
        return result;
    }

    @Override
    public String toSql()
    {
        StringBuilder sql = new StringBuilder("(");
        // For example, the values 1 and 'a' give (1, 'a'); an empty list gives ().
        for(int i = 0; i < values.size(); i++)
            sql.append(i > 0 ? ", " : "").append(values.get(i).toSql());
        return sql.append(')').toString();
    }

    @Override
    public Object evaluate(EvaluationContext context) throws QueryException
    {
        throw new QueryException("SQL", "A value list stands only after IN.");
    }
}
