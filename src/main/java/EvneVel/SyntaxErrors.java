package EvneVel;

/**
 * Errors in the syntax of a statement; {0} in the message stands for the argument.
 */
public class SyntaxErrors
{
    public static QueryException create(String message)
    {
        return new QueryException("SQL", message);
    }

    /**
     * The argument takes the place of {0} in the message before the exception is made.
     */
    public static QueryException create(String message, String argument)
    {
        return new QueryException("SQL", StringUtil.format(message, argument));
    }
}
