package EvneVel;

/**
 * An operation context with the running call behind it.
 */
public interface ServiceConnection extends OperationContext
{
    OperationCall getContext();

    /**
     * The object of that name the call holds; connection is the settings of the connection the
     * call runs on.
     */
    @Override
    default Object getObject(String name)
    {
        // Only the name connection, in any case, and only with an owner gives a new
        // ConnectionInfo. Every other case, including connection with no owner, goes to
        // getProperty.
        XmlConnection owner = getContext().owner;
        if("connection".equalsIgnoreCase(name) && owner != null)
            return new ConnectionInfo(owner.getConfiguration());
        return getProperty(name);
    }
}
