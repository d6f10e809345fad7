package EvneVel;

/**
 * A SQL expression: its SQL text, and its value for the current row.
 */
public interface Expression extends SqlExpression
{
    default boolean isLiteral()
    {
        return false;
    }

    /**
     * Meant for isLiteral true; by default there is no literal and this is null.
     */
    default Literal getLiteral()
    {
        return null;
    }

    default String getName()
    {
        return null;
    }

    String toSql();

    Object evaluate(EvaluationContext context) throws QueryException;
}
