package EvneVel;

import java.util.Hashtable;
import java.util.List;

/**
 * Loads a paged result in the background: fetches the pages of a DataSource one after another,
 * following each page's next-page token, into a BlockReader, and keeps the failure that stopped it.
 */
public class PagedResultLoader
{
    /**
     * Class constructor.
     */
    public PagedResultLoader (
        ApplicationContext ac,
        DataSource source,
        PageOptions pageBlockSize,
        Hashtable marshaller,
        RandomLookup randomLookup,
        QueryOptions qOptions,
        Object variables,
        int ageLimit
        )
    {
        this.source = source;
        this.pageOptions = pageBlockSize;
    }

    public BlockReader getReader ()
    {
        return reader;
    }

    /**
     * Starts fetching the pages on a thread of its own.
     */
    public void start ()
    {
        thread = new Thread (this::load, "PagedResultLoader");
        // A daemon thread, so a load still running never keeps the JVM alive.
        thread.setDaemon (true);
        thread.start ();
    }

    private void load ()
    {
        try
        {
            // The first page is asked for with a null token; a page with a null next token is the
            // last.
            String token = null;
            do
            {
                DataBlock block = source.fetch (token, pageOptions);
                reader.put (block);
                token = block.nextToken;
            }
            while (token != null);
        }
        catch (InterruptedException ex)
        {
            // Stopped by close: the reader is not ended and no failure is set.
            return;
        }
        catch (Exception ex)
        {
            // Kept for getFailure; the reader is still ended below, so whoever reads the blocks
            // sees the end.
            failure = ex;
        }
        try
        {
            reader.end ();
        }
        catch (InterruptedException ex)
        {
        }
    }

    /**
     * Stops fetching.
     */
    public void close ()
    {
        if (thread != null)
            thread.interrupt ();
    }

    /**
     * The token of the page after the block last read.
     */
    public String getToken ()
    {
        return reader.last == null ? null : reader.last.nextToken;
    }

    /**
     * The metadata assigned to the current token.
     */
    public TokenMetadata getMetadata ()
    {
        return reader.last == null ? null : reader.last.metadata;
    }

    public List <AttributeNode> getRecords ()
        throws Exception
    {
        return source.getRecords ();
    }

    /**
     * The error that stopped the fetching, or null.
     */
    public Exception getFailure ()
    {
        return failure;
    }

    public Exception getError ()
    {
        return failure;
    }

    private final DataSource source;
    private final PageOptions pageOptions;
    private final BlockReader reader = new BlockReader ();
    private Thread thread;
    /**
     * Volatile: set on the loading thread and read on others.
     */
    private volatile Exception failure;
}
