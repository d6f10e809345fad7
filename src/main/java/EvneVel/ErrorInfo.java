package EvneVel;

/**
 * What an error is about: its category, the line it was raised at, and its message.
 */
public class ErrorInfo
{
    public final ErrorCategory category;
    public final int line;
    public final String message;

    public ErrorInfo(ErrorCategory category, int line, String message)
    {
        this.category = category;
        this.line = line;
        this.message = message;
    }
}
