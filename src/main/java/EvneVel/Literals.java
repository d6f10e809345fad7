package EvneVel;

/**
 * Literals the rewrites build.
 */
public class Literals
{
    public static ValueExpression nullValue()
    {
        // For this kind, toSql and evaluate do not use the text.
        return new LiteralValue(LiteralType.NULL, "NULL");
    }
}
