package EvneVel;

/**
 * A request to a destination, of a kind.
 */
public abstract class RequestBase
{
    /**
     * Subclasses give the kind of request they stand for.
     */
    protected RequestBase(RequestKind kind)
    {
    }
}
