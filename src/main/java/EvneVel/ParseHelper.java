package EvneVel;

/**
 * Records where in the SQL text a statement starts.
 */
public class ParseHelper
{
    public static void setPosition(Statement statement, XxmlParser parser)
    {
        statement.position = parser.peek().position;
    }
}
