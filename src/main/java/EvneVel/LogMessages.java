package EvneVel;

/**
 * Messages under the name some callers use, with the texts of the procedures' log lines.
 */
public class LogMessages extends Messages
{
    /**
     * The same text as CLOSE_STREAM_FAILED, under another name.
     */
    public static final String CLOSE_FAILED = CLOSE_STREAM_FAILED;
    public static final String ACTION_ERROR = "The procedure failed:";
}
