package EvneVel;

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
        return new QueryException(category.name(), StringUtil.format(pattern, args));
    }

    /**
     * Wraps an inner QueryException, keeping its code.
     */
    public static QueryException fromQueryError(Exception ex, ErrorInfo info)
    {
        return new QueryException(((QueryException) ex).getSource(), info.message, ex);
    }

    public static QueryException fromError(Exception ex, ErrorInfo info)
    {
        return new QueryException(info.category.name(), info.message, ex);
    }

    /**
     * A CodedException when the info has a number, else an error of its category.
     */
    public static QueryException create(ErrorInfo info)
    {
        if(info.line > 0)
            return new CodedException(info.line, info.message);
        return new QueryException(info.category.name(), info.message);
    }

    public static QueryException wrap(ErrorInfo info)
    {
        return create(info);
    }

    public static QueryException toQueryException(ErrorInfo info)
    {
        return create(info);
    }

    public static QueryException wrap(Exception ex, ErrorInfo info)
    {
        QueryException result = create(info);
        result.initCause(ex);
        return result;
    }
}
