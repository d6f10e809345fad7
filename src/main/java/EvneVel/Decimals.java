/*
 * Parses and prints BigDecimal text.
 */
package EvneVel;

import java.math.BigDecimal;

/**
 * Reads and writes decimal numbers for script formatters.
 */
public class Decimals
{
    /**
     * Trims first; null or unreadable text gives defaultValue.
     */
    public static BigDecimal parse(String text, BigDecimal defaultValue)
    {
        try
        {
            return new BigDecimal(text.trim());
        }
        catch(RuntimeException ex)
        {
            return defaultValue;
        }
    }

    public static String format(BigDecimal value)
    {
        // For example, 1.500 gives 1.5, and 1E+3 gives 1000.
        return value.stripTrailingZeros().toPlainString();
    }
}
