package EvneVel;

/**
 * Records where in the SQL text a statement starts.
 */
public class ParseHelper
{
    public static void setPosition(Statement statement, Tokenizer parser)
    {
        // Must run while the statement's first token is the one peek gives.
        statement.position = parser.peek().position;
    }
}
