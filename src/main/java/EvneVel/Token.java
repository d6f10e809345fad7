package EvneVel;

/**
 * A token of a SQL text: its kind, its text (a string or quoted name without its quotes) and where
 * it starts.
 */
public class Token
{
    /**
     * Position -1 marks a delimiter that does not come from the text. equals ignores position, so
     * any ; token matches it.
     */
    public static final Token DELIMITER = new Token(TokenType.Symbol, ";", -1);

    public final TokenType type;
    public final String text;
    public final int position;

    public Token(TokenType type, String text, int position)
    {
        this.type = type;
        this.text = text;
        this.position = position;
    }

    /**
     * True for the keyword, name or symbol s, without regard to case; a string never is.
     */
    public boolean is(String s)
    {
        // End tokens have empty text, so the type check keeps is("") false at the end of the
        // statement.
        return type != TokenType.String && type != TokenType.End && text.equalsIgnoreCase(s);
    }

    public boolean isEmpty()
    {
        return type == TokenType.End;
    }

    public boolean isEmptyParentheses()
    {
        return type == TokenType.Symbol && text.equals("()");
    }

    /**
     * True where a value expression, rather than a plain value, starts.
     */
    public boolean isExpressionStart()
    {
        return type == TokenType.Parameter || is("(") || is("-");
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Token && ((Token) other).type == type && ((Token) other).text.equalsIgnoreCase(text);
    }

    @Override
    public int hashCode()
    {
        // Lower-cased to agree with equals, which ignores case.
        return text.toLowerCase().hashCode();
    }
}
