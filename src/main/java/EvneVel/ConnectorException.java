package EvneVel;

/**
 * An error of a store's connector: a CodedException whose code is the HTTP status of a refused
 * request, or 524290 for a node that is not found, with the store's own account of the error when
 * it gave one.
 */
public class ConnectorException extends CodedException
{
    private final String details;

    public ConnectorException(int code, String message, String details)
    {
        super(code, message);
        this.details = details;
    }

    /**
     * This is the same value as getCode, under the name callers of a connector read.
     */
    public int getErrorCode()
    {
        return getCode();
    }

    public String getDetails()
    {
        return details;
    }
}
