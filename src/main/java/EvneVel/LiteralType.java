package EvneVel;

/**
 * The kinds of SQL literals.
 */
public enum LiteralType
{
    /**
     * The kind decides how LiteralValue quotes and evaluates the text.
     */
    STRING,
    NUMBER,
    BOOLEAN,
    NULL
}
