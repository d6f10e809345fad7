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
     * An error of category CORE with the message.
     */
    public static QueryException create(String message)
    {
        return new QueryException(ErrorCategory.CORE.name(), message);
    }

    /**
     * Wraps an inner QueryException, keeping its code.
     */
    public static QueryException fromQueryError(Exception ex, ErrorInfo info)
    {
        // ex must be a QueryException, or this cast throws ClassCastException.
        return new QueryException(((QueryException) ex).getSource(), info.message, ex);
    }

    public static QueryException fromError(Exception ex, ErrorInfo info)
    {
        return new QueryException(info.category.name(), info.message, ex);
    }

    public static QueryException wrapWithDetail(Exception ex, ErrorDetail detail)
    {
        // Only the detail's category and message are used. Its number is ignored.
        return fromError(ex, detail);
    }

    /**
     * A CodedException when the info has a number, else an error of its category.
     */
    public static SourceException create(ErrorInfo info)
    {
        // A line above 0 gives a CodedException carrying that number.
        if(info.line > 0)
            return new CodedException(info.line, info.message);
        return new SourceException(info.category.name(), info.message);
    }

    /**
     * An error of category CORE for a setting or an input that is missing or wrong.
     */
    public static QueryException invalidInput(String message)
    {
        // This is the same as create(message): category CORE.
        return create(message);
    }

    /**
     * An error of category CORE with the message formatted from the pattern, {0} for the first
     * argument.
     */
    public static QueryException error(String pattern, Object... args)
    {
        return create(ErrorCategory.CORE, pattern, args);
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
        // create built the result without a cause, so initCause can be called once here.
        result.initCause(ex);
        return result;
    }

    /**
     * An error with the code and the message formatted from the pattern, {0} for the first
     * argument.
     */
    public static QueryException create(String code, String pattern, Object... args)
    {
        return new QueryException(code, StringUtil.format(pattern, args));
    }

    /**
     * The error as a QueryException: itself when it is one, else one of category CORE with its
     * message, caused by it.
     */
    public static QueryException wrap(Throwable ex)
    {
        // A QueryException is returned as it is, without an added wrapper.
        if(ex instanceof QueryException)
            return (QueryException) ex;
        // A Throwable that is not an Exception (an Error) gets its message from String.valueOf.
        return new QueryException(ErrorCategory.CORE.name(), ex instanceof Exception ? StringUtil.describe((Exception) ex) : String.valueOf(ex), ex);
    }

    /**
     * The error with the detail's message in front of its own, keeping its code.
     */
    public static QueryException addDetail(QueryException ex, ErrorDetail detail)
    {
        // A CodedException keeps its number. The message becomes "detail: original".
        QueryException result = ex instanceof CodedException ? new CodedException(((CodedException) ex).getCode(), detail.message + ": " + ex.getMessage()) : new QueryException(ex.getSource(), detail.message + ": " + ex.getMessage());
        result.initCause(ex);
        return result;
    }

    public static QueryException fromDetail(ErrorDetail detail)
    {
        return create(detail);
    }

    /**
     * Whether the error, or one that caused it, is a cancellation.
     */
    public static boolean isCancellation(Exception ex)
    {
        return hasCause(ex, java.util.concurrent.CancellationException.class);
    }

    /**
     * Whether the error, or one that caused it, is an interruption of the thread or of its I/O.
     */
    public static boolean isInterruption(Exception ex)
    {
        for(Throwable t = ex; t != null; t = t.getCause())
            if(t instanceof InterruptedException || (t instanceof java.io.InterruptedIOException && !(t instanceof java.net.SocketTimeoutException)))
                return true;
        return false;
    }

    public static boolean isTimeout(Exception ex)
    {
        return hasCause(ex, java.util.concurrent.TimeoutException.class) || hasCause(ex, java.net.SocketTimeoutException.class);
    }

    /**
     * Whether a VM error (such as running out of memory) caused the error.
     */
    public static boolean isFatal(Exception ex)
    {
        return hasCause(ex, Error.class);
    }

    public static boolean isConnectionLoss(Exception ex)
    {
        return hasCause(ex, java.net.SocketException.class);
    }

    private static boolean hasCause(Throwable ex, Class<? extends Throwable> type)
    {
        // This walks ex and each of its causes in turn.
        for(Throwable t = ex; t != null; t = t.getCause())
            if(type.isInstance(t))
                return true;
        return false;
    }

    /**
     * The HTTP status (such as "404") of the store's refusal that caused the error; null when no
     * refusal did.
     */
    public static String getStatusCode(Exception ex)
    {
        for(Throwable t = ex; t != null; t = t.getCause())
            if((t instanceof ConnectorException || t instanceof ClientException) && ((CodedException) t).getCode() >= 100 && ((CodedException) t).getCode() < 600)
                return String.valueOf(((CodedException) t).getCode());
        return null;
    }

    /**
     * Whether the store refused the request for its credentials (401 or 403).
     */
    public static boolean isAuthorizationError(Exception ex)
    {
        String status = getStatusCode(ex);
        // The constant goes first because status is null when no refusal is found.
        return "401".equals(status) || "403".equals(status);
    }

    public static QueryException toQueryException(Exception ex)
    {
        return wrap((Throwable) ex);
    }
}
