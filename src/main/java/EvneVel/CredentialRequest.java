package EvneVel;

/**
 * A request for temporary keys as an operation makes it: the properties it is made with, those it
 * gives (credentialstoken, credentialsexpiresin), and whether it is complete.
 */
public class CredentialRequest
{
    /**
     * Both bags are made once and handed out by reference, so callers fill them in place.
     */
    private final PropertyBag properties = new PropertyBag();
    private final PropertyBag outputs = new PropertyBag();
    /**
     * This flag is only ever set, never cleared.
     */
    private boolean complete;

    public PropertyBag getProperties()
    {
        return properties;
    }

    public PropertyBag getOutputProperties()
    {
        return outputs;
    }

    public void complete()
    {
        complete = true;
    }
}
