package EvneVel;

/**
 * HttpTransfer under the name some callers use: the exchange of a request with its payload.
 */
public class RequestWrapper extends HttpTransfer
{
    public RequestWrapper(HttpRequest request)
    {
        super(request);
    }

    /**
     * The same as setBody, under the name some callers use.
     */
    public void setPayload(String payload)
    {
        setBody(payload);
    }
}
