package EvneVel;

/**
 * Another exception as a QueryException.
 */
public class WrappedQueryException extends QueryException
{
    public WrappedQueryException(Exception cause)
    {
        // The cause is kept for its stack trace; the message is its description.
        super("SQL", StringUtil.describe(cause), cause);
    }
}
