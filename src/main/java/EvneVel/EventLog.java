/*
 * Each call appends one tab-separated line (timestamp, level, category, message) to the file and
 * opens and closes the file for that line; messages whose level exceeds the verbosity are dropped.
 */
package EvneVel;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Instant;

/**
 * Writes log lines to the connection's Logfile, up to its Verbosity.
 */
public class EventLog
{
    private final String file;
    private final int verbosity;

    public EventLog(String file, int verbosity)
    {
        this.file = file;
        this.verbosity = verbosity;
    }

    public void log(int level, LogCategories category, String message)
    {
        // Lower levels are more important: with verbosity 2, levels 1 and 2 are written and level
        // 3 is skipped.
        if(level > verbosity)
            return;
        // An IOException from opening or writing the file is ignored, so a bad Logfile path does
        // not stop the caller.
        try(PrintWriter out = new PrintWriter(new FileWriter(file, true)))
        {
            out.println(Instant.now() + "\t" + level + "\t[" + category + "]\t" + message);
        }
        catch(IOException ex)
        {
        }
    }

    /**
     * Logs the pattern with {0}, {1}, ... replaced by the arguments.
     */
    public void logFormatted(int level, LogCategories category, String pattern, Object... args)
    {
        log(level, category, StringUtil.format(pattern, args));
    }

    public void logError(int level, LogCategories category, Exception error)
    {
        log(level, category, StringUtil.describe(error));
    }
}
