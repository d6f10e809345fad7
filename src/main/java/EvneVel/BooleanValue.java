package EvneVel;

/**
 * A Boolean value with its text; null stands for SQL's NULL. Two are equal when their values are.
 */
public class BooleanValue implements LogicValue
{
    public static final Object NULL_TEXT = new Object()
    {
        @Override
        public String toString()
        {
            return "NULL";
        }
    };

    private final Boolean value;
    private final String text;

    protected BooleanValue(Boolean value, String text)
    {
        this.value = value;
        this.text = text;
    }

    @Override
    public Object getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return text;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof LogicValue && java.util.Objects.equals(value, ((LogicValue) other).getValue());
    }

    @Override
    public int hashCode()
    {
        return java.util.Objects.hashCode(value);
    }
}
