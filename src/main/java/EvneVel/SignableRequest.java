package EvneVel;

/**
 * RolesAnywhereArgs under the name some callers use, made from a connection.
 */
public class SignableRequest extends RolesAnywhereArgs
{
    private SignableRequest(ConnectionSettings settings)
    {
        super(settings);
    }

    /**
     * The constructor is private, so of is the only way to make one. The info is handed to the
     * base as its ConnectionSettings.
     */
    public static SignableRequest of(ConnectionInfo info)
    {
        return new SignableRequest(info);
    }
}
