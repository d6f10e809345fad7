/*
 * Parses trimmed text as a double into out[0] and returns false instead of throwing when it can't.
 * reportInvalid throws the script error for such text.
 */
package EvneVel;

/**
 * Reads numbers for script formatters.
 */
public class NumberParser
{
    public static boolean parse(String text, double[] out)
    {
        try
        {
            out[0] = Double.parseDouble(text.trim());
            return true;
        }
        catch(RuntimeException ex)
        {
            return false;
        }
    }

    public static void reportInvalid(String function, String text) throws ScriptException
    {
        throw FunctionErrors.create(function, "The value '" + text + "' is not a number.");
    }
}
