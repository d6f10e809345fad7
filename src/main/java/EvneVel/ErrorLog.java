package EvneVel;

/**
 * ErrorTrace under the names the blob store uses: trace for an error that is then reported, quiet
 * for one that is dropped; both are recorded as details.
 */
public class ErrorLog
{
    public static void trace(Exception error)
    {
        // trace and quiet do the same thing: both record at DEBUG.
        ErrorTrace.record(error);
    }

    public static void quiet(Exception error)
    {
        ErrorTrace.record(error);
    }
}
