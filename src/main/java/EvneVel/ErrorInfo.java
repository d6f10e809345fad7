package EvneVel;

/**
 * What an error is about: its category, its number or the line it was raised at, and its
 * message.
 */
public class ErrorInfo
{
    public final ErrorCategory category;
    /**
     * This field also serves as the error number. 0 means none.
     */
    public final int line;
    public final String message;

    /**
     * An error of the category; a line above 0 is the number of the error.
     */
    public ErrorInfo(ErrorCategory category, int line, String message)
    {
        this.category = category;
        this.line = line;
        this.message = message;
    }

    public ErrorInfo(ErrorCategory category, String message)
    {
        // The number is 0, so ErrorFactory.create gives a plain SourceException.
        this(category, 0, message);
    }
}
