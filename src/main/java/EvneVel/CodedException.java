package EvneVel;

/**
 * An error with a numeric code, such as 524290 for a file that is not found.
 */
public class CodedException extends SourceException
{
    private final int number;

    public CodedException(int number, String message)
    {
        // The number is also kept as text as the SourceException's code: 524290 becomes "524290".
        super(String.valueOf(number), message);
        this.number = number;
    }

    public int getCode()
    {
        return number;
    }
}
