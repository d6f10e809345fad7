/*
 * Lists the fourteen comparison operators, each holding the SQL text that Comparison.toSql prints
 * between its operands and that Comparison.evaluate switches on.
 */
package EvneVel;

/**
 * The operators that compare two values.
 */
public enum ComparisonOperator
{
    EQUAL("="),
    NOT_EQUAL("<>"),
    SMALLER("<"),
    SMALLER_EQUAL("<="),
    BIGGER(">"),
    BIGGER_EQUAL(">="),
    LIKE("LIKE"),
    NOT_LIKE("NOT LIKE"),
    IN("IN"),
    NOT_IN("NOT IN"),
    IS("IS"),
    IS_NOT("IS NOT"),
    DISTINCT_FROM("IS DISTINCT FROM"),
    NOT_DISTINCT_FROM("IS NOT DISTINCT FROM");

    public final String sql;

    ComparisonOperator(String sql)
    {
        this.sql = sql;
    }
}
