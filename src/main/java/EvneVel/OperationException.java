package EvneVel;

/**
 * ProviderException under the name some procedures use.
 */
public class OperationException extends ProviderException
{
    public OperationException(String message)
    {
        // Carries only the message, with no cause.
        super(message);
    }
}
