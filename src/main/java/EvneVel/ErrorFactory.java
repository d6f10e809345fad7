package EvneVel;

import java.text.MessageFormat;

/**
 * Builds the QueryException instances the program throws.
 */
public class ErrorFactory
{
    /**
     * An error of the category with the message formatted from the pattern, {0} for the first
     * argument.
     */
    public static QueryException create(ErrorCategory category, String pattern, Object... args)
    {
        return new QueryException(category.name(), MessageFormat.format(pattern, args));
    }

    /**
     * Wraps an inner QueryException, keeping its code.
     */
    public static QueryException fromQueryError(Exception ex, ErrorInfo info)
    {
        return new QueryException(((QueryException) ex).getCode(), info.message, ex);
    }

    public static QueryException fromError(Exception ex, ErrorInfo info)
    {
        return new QueryException(info.category.name(), info.message, ex);
    }
}
