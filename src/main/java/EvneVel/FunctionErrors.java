/*
 * Builds formatter ScriptExceptions whose message is prefixed with the function name and ": ", and
 * passes message text through unchanged.
 */
package EvneVel;

/**
 * The errors of script formatters.
 */
public class FunctionErrors
{
    public static ScriptException create(String function, String message)
    {
        return new ScriptException(function, function + ": " + message, null);
    }

    public static String message(String text)
    {
        return text;
    }
}
