package EvneVel;

/**
 * Builds the ErrorInfo of a core error from its message.
 */
public class ErrorBuilder
{
    private final String message;

    private ErrorBuilder (String message)
    {
        this.message = message;
    }

    public static ErrorBuilder create (String message)
    {
        return new ErrorBuilder (message);
    }

    public ErrorInfo build ()
    {
        // The category is always CORE and the number is always 0.
        return new ErrorInfo (ErrorCategory.CORE, message);
    }
}
