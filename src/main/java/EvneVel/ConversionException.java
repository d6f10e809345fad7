package EvneVel;

/**
 * A value that does not fit the type or range of its destination column.
 */
public class ConversionException extends QueryException
{
    public ConversionException(String message)
    {
        // The first argument is always Conversion; only the message varies.
        super("Conversion", message);
    }
}
