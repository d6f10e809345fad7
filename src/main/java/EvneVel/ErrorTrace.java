package EvneVel;

/**
 * Records errors that a store handles itself in the JDK's system log (EvneVel.storage): as
 * details, or as warnings.
 */
public class ErrorTrace
{
    private static final System.Logger LOG = System.getLogger("EvneVel.storage");

    public static void record(Exception ex)
    {
        // record logs at DEBUG and warn at WARNING. The exception is passed along so its stack
        // trace can be logged.
        LOG.log(System.Logger.Level.DEBUG, StringUtil.describe(ex), ex);
    }

    public static void warn(Exception ex)
    {
        LOG.log(System.Logger.Level.WARNING, StringUtil.describe(ex), ex);
    }
}
