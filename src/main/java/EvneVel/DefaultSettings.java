package EvneVel;

/**
 * The options that hold where no context gives them: none is set, so each reads as its default.
 */
public class DefaultSettings
{
    public static final DefaultSettings current = new DefaultSettings();

    public String getString(ContextOption option, String defaultValue)
    {
        // No option is ever set here, so the caller's default always wins.
        return defaultValue;
    }
}
