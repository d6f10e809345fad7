package EvneVel;

/**
 * EventLog as a store writes to it, with {0}, {1}, ... in a line replaced by the arguments.
 */
public class QueryLog extends EventLog
{
    public QueryLog(String file, int verbosity)
    {
        super(file, verbosity);
    }

    public void log(int level, LogCategories category, String pattern, Object... args)
    {
        // {0}, {1}, ... in the pattern are replaced by args in order.
        logFormatted(level, category, pattern, args);
    }
}
