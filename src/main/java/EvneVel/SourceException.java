package EvneVel;

/**
 * A QueryException raised by the program's own code, as ErrorFactory makes it from an ErrorInfo.
 */
public class SourceException extends QueryException
{
    /**
     * Carries the same code and message as the base; only the type marks it as raised by the
     * program itself.
     */
    public SourceException(String code, String message)
    {
        super(code, message);
    }
}
