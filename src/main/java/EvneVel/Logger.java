package EvneVel;

/**
 * The log of a connection as its operations write to it: lines up to its Verbosity go to its
 * Logfile, and nothing is written when it has no Logfile.
 */
public class Logger
{
    private final EventLog log;

    public Logger(String file, int verbosity)
    {
        // An empty file name turns logging off, and every log call then does nothing.
        log = StringUtil.isEmpty(file) ? null : new EventLog(file, verbosity);
    }

    public void log(int level, LogCategory category, String message)
    {
        // The category is dropped; lines always go under PROVIDER.
        log(level, message, null);
    }

    /**
     * Logs the message, followed by the error's message when there is an error.
     */
    public void log(int level, String message, Exception error)
    {
        if(log != null)
            log.log(level, LogCategories.PROVIDER, error == null ? message : message + " " + StringUtil.describe(error));
    }
}
