package EvneVel;

/**
 * The texts of the SQL layer's messages and of log lines; {0} stands for the first argument.
 */
public class Messages
{
    public static final String CLOSE_STREAM_FAILED = "The stream could not be closed:";

    public static String get(String text)
    {
        // Texts are returned as they are; no lookup or translation happens.
        return text;
    }

    public static String format(String pattern, Object... args)
    {
        return StringUtil.format(pattern, args);
    }
}
