package EvneVel;

import java.io.File;
import java.util.ArrayList;

/**
 * File helpers of the storage layer.
 */
public class FileSupport
{
    public static String toAbsolutePath(String path)
    {
        // A relative path resolves against the working folder of the process.
        return new File(path).getAbsolutePath();
    }

    /**
     * Logs a storage error that is reported by a result rather than thrown.
     */
    public static void log(Logger logger, Exception error)
    {
        // Logged at level 1; the error is not rethrown.
        logger.log(1, "The storage operation failed:", error);
    }

    /**
     * An empty listing that keeps the files the IncludeFiles and ExcludeFiles rules of the options
     * let through; with ExcludeFiles alone, every file not excluded is kept.
     */
    public static FilterList createList(ConnectionOptions options) throws QueryException
    {
        ArrayList<FilterRule> include = FilterRule.parseList(options.getProperty("IncludeFiles"));
        ArrayList<FilterRule> exclude = FilterRule.parseList(options.getProperty("ExcludeFiles"));
        boolean filtering = !include.isEmpty() || !exclude.isEmpty();
        // With ExcludeFiles alone, every file is included, so only exclusions remove any.
        if(filtering && include.isEmpty())
            include = FilterRule.parseList("*");
        // filtering is false when both lists are empty, and then nothing is filtered.
        return new FilterList(include, exclude, filtering);
    }
}
