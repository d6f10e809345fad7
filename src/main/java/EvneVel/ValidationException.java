package EvneVel;

/**
 * A setting or an answer that is not as it must be.
 */
public class ValidationException extends QueryException
{
    public ValidationException(String message)
    {
        // Filed under ErrorCategory.CORE, the same category TransformException uses.
        super(ErrorCategory.CORE.name(), message);
    }
}
