package EvneVel;

/**
 * The texts of the SQL layer's messages; {0} stands for the first argument.
 */
public class Messages
{
    public static String get(String text)
    {
        return text;
    }

    public static String format(String pattern, Object... args)
    {
        return StringUtil.format(pattern, args);
    }
}
