package EvneVel;

/**
 * A request to a destination, of a kind.
 */
public abstract class RequestBase
{
    private final RequestKind kind;

    protected RequestBase(RequestKind kind)
    {
        this.kind = kind;
    }

    public RequestKind getKind()
    {
        return kind;
    }
}
