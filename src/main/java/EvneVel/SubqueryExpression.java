package EvneVel;

/**
 * A subquery used as a value; the driver does not run subqueries.
 */
public class SubqueryExpression implements ValueExpression
{
    private final QuerySpec query;

    public SubqueryExpression(QuerySpec query)
    {
        this.query = query;
    }

    public QuerySpec getQuery()
    {
        return query;
    }

    @Override
    public String toSql()
    {
        // Only a label for text output; the subquery's own SQL is not written.
        return "(subquery)";
    }

    @Override
    public Object evaluate(EvaluationContext context) throws QueryException
    {
        throw new QueryException("SQL", "Subqueries are not supported.");
    }
}
