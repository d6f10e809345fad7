package EvneVel;

/**
 * A QueryException with a numeric code, thrown while text or a transfer is processed.
 */
public class ProcessingException extends QueryException
{

    public ProcessingException(int code, String message)
    {
        // The code is kept as its decimal text: 404 becomes "404".
        super(String.valueOf(code), message);
    }
}
