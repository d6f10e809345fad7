package EvneVel;

/**
 * The checked error of the whole program: a code naming where it came from, and a message.
 */
public class QueryException extends Exception
{
    private final String code;

    public QueryException(String code, String message)
    {
        super(message);
        this.code = code;
    }

    public QueryException(String code, String message, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }
}
