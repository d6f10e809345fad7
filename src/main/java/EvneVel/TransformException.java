package EvneVel;

/**
 * A QueryException raised by a DataTransform.
 */
class TransformException extends QueryException
{

    /**
     * Filed under ErrorCategory.CORE, the same category ValidationException uses.
     */
    public TransformException(String message)
    {
        super(ErrorCategory.CORE.name(), message);
    }
}
