/*
 * A literal used as an expression: it reports itself as its own literal, renders back to SQL text,
 * and evaluates to a Java value chosen by its kind.
 */
package EvneVel;

/**
 * A literal as an expression: a string, a number, true or false, or NULL.
 */
public class LiteralValue extends Literal implements ValueExpression
{
    public LiteralValue(LiteralType type, String text)
    {
        super(type, text);
    }

    @Override
    public boolean isLiteral()
    {
        return true;
    }

    @Override
    public Literal getLiteral()
    {
        return this;
    }

    @Override
    public String toSql()
    {
        // Strings are quoted with inner quotes doubled, so O'Brien becomes 'O''Brien'; numbers and
        // booleans keep their text.
        if(type == LiteralType.STRING)
            return "'" + text.replace("'", "''") + "'";
        return type == LiteralType.NULL ? "NULL" : text;
    }

    @Override
    public Object evaluate(EvaluationContext context)
    {
        switch(type)
        {
        case NUMBER:
            return new java.math.BigDecimal(text);
        case BOOLEAN:
            return Boolean.valueOf(text);
        case NULL:
            return null;
        default:
            return text;
        }
    }
}
