package EvneVel;

/**
 * A literal of a SQL statement: its kind and its text.
 */
public class Literal
{
    protected final LiteralType type;
    protected final String text;

    public Literal(LiteralType type, String text)
    {
        this.type = type;
        this.text = text;
    }

    public int toInt(int defaultValue) throws Exception
    {
        // Only NUMBER literals convert. A fraction such as 1.5, or a value past int range, throws
        // ArithmeticException; 1.0 gives 1.
        return type == LiteralType.NUMBER ? new java.math.BigDecimal(text).intValueExact() : defaultValue;
    }
}
