package EvneVel;

/**
 * The checked error of the whole program: a code naming where it came from (a script tag such as
 * rsb:call, or the code a script throws), and a message.
 */
public class QueryException extends Exception
{
    private final String source;
    /**
     * An error is reportable until setReportable(false) is called.
     */
    private boolean reportable = true;

    public QueryException(String code, String message)
    {
        super(message);
        this.source = code;
    }

    public QueryException(String code, String message, Throwable cause)
    {
        super(message, cause);
        this.source = code;
    }

    public String getSource()
    {
        return source;
    }

    /**
     * Marks whether the error is reported to the log as well as thrown.
     */
    public QueryException setReportable(boolean reportable)
    {
        // Returns this so it can be chained in a throw: throw new
        // QueryException(...).setReportable(false).
        this.reportable = reportable;
        return this;
    }
}
