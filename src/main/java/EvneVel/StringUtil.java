package EvneVel;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * String helpers shared by the program.
 */
public class StringUtil
{
    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /**
     * The key form lookups use: trimmed and in lower case.
     */
    public static String normalize(String s)
    {
        return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The exception's message, or its class name when it has none.
     */
    public static String describe(Exception ex)
    {
        return isEmpty(ex.getMessage()) ? ex.getClass().getName() : ex.getMessage();
    }

    public static byte[] getBytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
