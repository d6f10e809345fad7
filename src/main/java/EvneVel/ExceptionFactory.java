package EvneVel;

/**
 * ErrorFactory under the name some callers use, whose errors are ScriptExceptions.
 */
public class ExceptionFactory extends ErrorFactory
{
    /**
     * An error coded by the info's number, else by its category.
     */
    public static ScriptException create(ErrorInfo info)
    {
        // The code is the number, as text, when it is above 0. Otherwise it is the category name.
        return new ScriptException(info.line > 0 ? String.valueOf(info.line) : info.category.name(), info.message, null);
    }
}
