package EvneVel;

/**
 * The kinds of SQL tokens.
 */
public enum TokenType
{
    Identifier,
    Keyword,
    Number,
    String,
    Parameter,
    Bool,
    Null,
    Symbol,
    /**
     * Marks the end of the text; its token has empty text.
     */
    End
}
