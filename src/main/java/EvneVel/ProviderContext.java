package EvneVel;

/**
 * What a Java procedure is made in: the operation that lists and runs the procedures, or the
 * connection a credential provider runs for.
 */
public interface ProviderContext
{
    /**
     * The log the HTTP requests made in it go to; none unless it keeps one.
     */
    default QueryLog getHttpClient()
    {
        // By default there is no log, so requests made in it are not logged.
        return null;
    }
}
