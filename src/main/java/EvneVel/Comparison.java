/*
 * Evaluates a comparison of two expressions to a TriStateBoolean in two passes. IS, the DISTINCT
 * forms, IN and NOT IN are settled first, each with its own rule for nulls. Every other operator
 * then evaluates the right side and gives UNKNOWN when either side is null. Values are ordered by
 * compare, which uses BigDecimal when both sides parse as numbers and text order otherwise.
 */
package EvneVel;

import java.math.BigDecimal;

/**
 * A comparison of two values. With SQL's NULL it is UNKNOWN, except for IS and the DISTINCT
 * forms; numbers compare as numbers, other values as text.
 */
public class Comparison implements ValueExpression, BinaryExpression
{
    private final Expression left;
    private final ComparisonOperator operator;
    private final Expression right;

    public Comparison(Expression left, ComparisonOperator operator, Expression right)
    {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public ComparisonOperator getOperator()
    {
        return operator;
    }

    public Expression getLeft()
    {
        return left;
    }

    public Expression getRight()
    {
        return right;
    }

    public String getColumnName()
    {
        return left instanceof ColumnReference ? ((ColumnReference) left).getName() : null;
    }

    @Override
    public String toSql()
    {
        return left.toSql() + " " + operator.sql + " " + right.toSql();
    }

    @Override
    public Object evaluate(EvaluationContext context) throws QueryException
    {
        Object a = left.evaluate(context);
        switch(operator)
        {
        case IS:
        case NOT_DISTINCT_FROM:
            // IS and NOT DISTINCT FROM treat two nulls as equal, so NULL IS NULL gives TRUE rather
            // than UNKNOWN.
            return truth(same(a, right.evaluate(context)));
        case IS_NOT:
        case DISTINCT_FROM:
            return truth(!same(a, right.evaluate(context)));
        case IN:
        case NOT_IN:
        {
            if(a == null)
                return TriStateBoolean.UNKNOWN;
            boolean found = false;
            boolean unknown = false;
            // For 3 IN (1, NULL) nothing matches but a null was seen, so the result is UNKNOWN.
            // For 3 IN (3, NULL) the match wins, giving TRUE for IN and FALSE for NOT IN.
            for(Object v : ((ValueList) right).evaluateValues(context))
            {
                found |= v != null && compare(a, v) == 0;
                unknown |= v == null;
            }
            return !found && unknown ? TriStateBoolean.UNKNOWN : truth(found == (operator == ComparisonOperator.IN));
        }
        default:
            break;
        }
        Object b = right.evaluate(context);
        if(a == null || b == null)
            return TriStateBoolean.UNKNOWN;
        switch(operator)
        {
        case EQUAL:
            return truth(compare(a, b) == 0);
        case NOT_EQUAL:
            return truth(compare(a, b) != 0);
        case SMALLER:
            return truth(compare(a, b) < 0);
        case SMALLER_EQUAL:
            return truth(compare(a, b) <= 0);
        case BIGGER:
            return truth(compare(a, b) > 0);
        case BIGGER_EQUAL:
            return truth(compare(a, b) >= 0);
        case LIKE:
            return truth(Wildcards.matches(a.toString(), b.toString(), '%', '_'));
        // Only NOT_LIKE reaches this branch, since the IN, IS and DISTINCT operators returned in
        // the first switch.
        default:
            return truth(!Wildcards.matches(a.toString(), b.toString(), '%', '_'));
        }
    }

    static TriStateBoolean truth(boolean b)
    {
        return b ? TriStateBoolean.TRUE : TriStateBoolean.FALSE;
    }

    private static boolean same(Object a, Object b)
    {
        return a == null ? b == null : b != null && compare(a, b) == 0;
    }

    static BigDecimal number(Object v)
    {
        if(v instanceof BigDecimal)
            return (BigDecimal) v;
        if(v instanceof Number)
            return new BigDecimal(v.toString());
        try
        {
            // Text such as " 12 " parses after trimming and so compares as a number; text that
            // does not parse gives null.
            return new BigDecimal(v.toString().trim());
        }
        catch(RuntimeException ex)
        {
            return null;
        }
    }

    /**
     * Numbers by value, anything else by its text.
     */
    static int compare(Object a, Object b)
    {
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if(x != null && y != null)
            return x.compareTo(y);
        // For example, 10 and "9" both parse, so 10 sorts above 9; "10" against "abc" falls back
        // to text order, where "10" sorts first.
        return a.toString().compareTo(b.toString());
    }
}
