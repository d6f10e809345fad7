package EvneVel;

/**
 * An error while evaluating an expression, with its number.
 */
public class EvaluationException extends CodedException
{
    public EvaluationException(int number, String message)
    {
        // The number is kept by CodedException.
        super(number, message);
    }
}
