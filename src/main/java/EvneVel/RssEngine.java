package EvneVel;

/**
 * OperationCall under the name the script API uses.
 */
public class RssEngine extends OperationCall
{
    public RssEngine(XmlConnection owner, RowListener listener)
    {
        // The first form starts from a connection, the second from a parent call.
        super(owner, listener);
    }

    public RssEngine(OperationCall parent, String parentOp, String op)
    {
        super(parent, parentOp, op);
    }
}
