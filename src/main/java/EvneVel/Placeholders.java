package EvneVel;

import java.util.Locale;

/**
 * How generated SQL writes a parameter: JDBC's ? marker, which serves every locale.
 */
public class Placeholders
{
    private static final Placeholders JDBC = new Placeholders("?");

    private final String marker;

    private Placeholders(String marker)
    {
        this.marker = marker;
    }

    /**
     * The locale never changes the result: every caller gets the one ? instance.
     */
    public static Placeholders resolve(Locale locale)
    {
        return JDBC;
    }

    public String getMarker()
    {
        return marker;
    }
}
