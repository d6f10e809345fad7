package EvneVel;

/**
 * The ProgressListener an ExternalStorage is made with when a StorageFileHandler reads through it:
 * the data a fetch receives (onPayload) goes to the handler's TransferContext, the first failure
 * to write it is kept for the handler to throw, and request headers go to the connection's log.
 */
public class TransferSink implements ProgressListener, ResponseListener
{
    private final TransferContext context;
    private final QueryLog log;
    private QueryException error;

    public TransferSink(TransferContext context, QueryLog log)
    {
        this.context = context;
        this.log = log;
    }

    @Override
    public void onPayload(byte[] bytes)
    {
        // After a failure, later data is dropped, so nothing is written after the missing bytes
        // until check clears the failure.
        if(error != null)
            return;
        try
        {
            context.write(bytes, 0, bytes.length);
        }
        catch(QueryException ex)
        {
            error = ex;
        }
    }

    /**
     * Throws the failure to write the data received since the last check, if there was one.
     */
    public void check() throws QueryException
    {
        // The failure is cleared before it is thrown, so it is thrown only once and the data that
        // comes next is written again.
        QueryException failure = error;
        error = null;
        if(failure != null)
            throw failure;
    }

    @Override
    public void onRequest(String headers)
    {
        // Without a log, headers and messages are dropped.
        if(log != null)
            log.log(4, Constants.STORAGE_CATEGORY, "Request headers: {0}", headers.trim());
    }

    @Override
    public void onMessage(int type, String message)
    {
        if(log != null)
            log.log(3, Constants.STORAGE_CATEGORY, message);
    }

    @Override
    public void onRecord(int code, String eTag, int messageSize, String method, String url, String headers, int responseCode)
    {
    }

    @Override
    public void reportProgress(int percentageComplete, String message)
    {
    }

    @Override
    public void onProgress(int direction, int percentDone, boolean[] cancel)
    {
    }

    @Override
    public void onTransfer(int direction, String name, String target, long bytes, String started, String finished, String error)
    {
    }

    @Override
    public void flush()
    {
        // A flush only starts the context's byte count over; it does not flush the stream.
        context.reset();
    }

    @Override
    public void close()
    {
        // Closing flushes the context's stream but does not close it.
        context.release();
    }
}
