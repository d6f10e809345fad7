package EvneVel;

/**
 * The value of a parameter: its kind and text; the null value has no text.
 */
public class ParameterValue
{
    public final ValueType type;
    public final String text;

    public ParameterValue(ValueType type, String text)
    {
        this.type = type;
        this.text = text;
    }

    public static ParameterValue nullValue()
    {
        // The null value carries the STRING type; it is told apart by its null text.
        return new ParameterValue(ValueType.STRING, null);
    }
}
