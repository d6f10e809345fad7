package EvneVel;

/**
 * What a plan is built for: the connection and the statement's parameters.
 */
public class PlanContext
{
    public final XmlConnection session;
    public final Object parameters;

    /**
     * Only the session and parameters are kept; catalog and schema are not stored.
     */
    public PlanContext(XmlConnection session, Object parameters, Object catalog, Object schema)
    {
        this.session = session;
        this.parameters = parameters;
    }
}
