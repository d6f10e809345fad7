/*
 * Holds a parameter that either names a placeholder or carries a typed value. The value's type
 * decides both how the parameter is written as SQL and what Java value it evaluates to.
 */
package EvneVel;

/**
 * A parameter of a command: a name (@p or ?), a value, or both.
 */
public class SqlParameter implements Expression
{
    private final String name;
    private ParameterValue value;

    public SqlParameter(String name)
    {
        this(name, (ParameterValue) null);
    }

    public SqlParameter(String name, ParameterValue value)
    {
        this.name = name;
        this.value = value;
    }

    public SqlParameter(ValueType type, String text)
    {
        this(null, new ParameterValue(type, text));
    }

    public SqlParameter(ParameterValue value)
    {
        this(null, value);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String toSql()
    {
        if(value == null)
            return name;
        // Examples: a STRING value it's renders as 'it''s', a NUMBER 42 renders as 42, a null text
        // renders as NULL, and with no value the name is written.
        return value.text == null ? "NULL" : value.type == ValueType.STRING ? "'" + value.text.replace("'", "''") + "'" : value.text;
    }

    @Override
    public Object evaluate(EvaluationContext context) throws QueryException
    {
        if(value == null)
            throw new QueryException("SQL", "No value was given for the parameter " + name + ".");
        if(value.text == null)
            return null;
        // NUMBER text becomes a BigDecimal; BOOLEAN uses Boolean.valueOf, so any text other than
        // true in some case yields false; every other type returns the text itself.
        return value.type == ValueType.NUMBER ? new java.math.BigDecimal(value.text) : value.type == ValueType.BOOLEAN ? Boolean.valueOf(value.text) : value.text;
    }
}
