/*
 * Negates a condition under three-valued logic. evaluate reads the operand's value, maps it to
 * TRUE, FALSE or UNKNOWN with logic, and flips only TRUE and FALSE. toSql puts NOT before the
 * operand's SQL.
 */
package EvneVel;

/**
 * NOT condition: UNKNOWN stays UNKNOWN.
 */
public class NotCondition implements ValueExpression
{
    private final Expression operand;

    public NotCondition(Expression operand)
    {
        this.operand = operand;
    }

    public Expression getOperand()
    {
        return operand;
    }

    @Override
    public String toSql()
    {
        return "NOT " + operand.toSql();
    }

    @Override
    public Object evaluate(EvaluationContext context) throws QueryException
    {
        TriStateBoolean v = logic(operand.evaluate(context));
        return v == TriStateBoolean.UNKNOWN ? v : Comparison.truth(v == TriStateBoolean.FALSE);
    }

    /**
     * A value as a truth value: NULL is UNKNOWN; true, 1 and non-zero numbers are TRUE.
     */
    static TriStateBoolean logic(Object value)
    {
        if(value instanceof TriStateBoolean)
            return (TriStateBoolean) value;
        if(value == null)
            return TriStateBoolean.UNKNOWN;
        if(value instanceof Boolean)
            return Comparison.truth((Boolean) value);
        java.math.BigDecimal n = Comparison.number(value);
        // A value Comparison.number can read counts by its sign, so 0 and 0.00 are FALSE and -3 is
        // TRUE; any other value goes to StringUtil.toBoolean as text, with false as the fallback.
        return Comparison.truth(n != null ? n.signum() != 0 : StringUtil.toBoolean(value.toString(), false));
    }
}
