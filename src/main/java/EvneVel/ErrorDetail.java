package EvneVel;

/**
 * ErrorInfo under the name some callers use.
 */
public class ErrorDetail extends ErrorInfo
{
    public ErrorDetail(ErrorCategory category, int number, String message)
    {
        super(category, number, message);
    }

    public ErrorDetail(ErrorCategory category, String message)
    {
        super(category, message);
    }

    /**
     * Only a message gives category CORE with number 0.
     */
    public ErrorDetail(String message)
    {
        super(ErrorCategory.CORE, message);
    }
}
