package EvneVel;

/**
 * An error of a store's client: a CodedException whose code is the HTTP status of the refused
 * request (0 when no answer came) and whose message holds the store's error code and text.
 */
public class ClientException extends CodedException
{
    public ClientException(int code, String message)
    {
        // The status also becomes the exception's code as text.
        super(code, message);
    }
}
