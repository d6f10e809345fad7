package EvneVel;

import java.util.Hashtable;
import java.util.List;

/**
 * Represents reader of entities that reads paged result block by block.
 */
public class PagedResultReader implements ResultMarker
{
    /**
     * Class constructor.
     */
    public PagedResultReader (
        ApplicationContext ac,
        DataSource source,
        PageOptions pageBlockSize,
        Hashtable marshaller,
        RandomLookup randomLookup,
        QueryOptions qOptions,
        Object variables,
        int ageLimit
        )
        throws QueryException
    {
        this.source = source;
                
        inner = new PagedResultLoader (
            ac, source, pageBlockSize, 
            marshaller, randomLookup, 
            qOptions, variables, ageLimit);
        reader = inner.getReader ();
        
        unusedList = qOptions;
        
        // read timeout in milliseconds, -1 when not set
        elapsed = StringHelper.toInt (source.getProperty ("Timeout"), -1) * 1000; 
        elapsed = elapsed <= 0 ? -1 : elapsed;
    }

        
    
    //region ResultMarker Members

    /**
     * Closes the reader.
     **/
    @Override
    public void close ()
        throws Exception
    {
        // The block reader is closed before the loader that produced it.
        reader.close ();
        inner.close ();
    }
    
    /**
     * Gets the current block.
     **/
    @Override
    public DataBlock getCurrent ()
        throws QueryException
    {
        return current;
    }
    
    /**
     * Moves to the next data chunk.
     **/
    @Override
    public boolean next ()
        throws Exception
    {                
        long startTicks = System.currentTimeMillis ();
        // The first call to next starts the loader. startTime stays 0 until then, so the loader
        // starts only once.
        if (this.startTime == 0)
        {
            this.startTime = startTicks;
            inner.start ();
        }
                    
        // A null block means the data ended, the wait timed out, or the loader failed; a stored
        // failure is rethrown so an error is not mistaken for a normal end.
        current = reader.read (elapsed);
        if (current != null)
        {
            String currentToken = inner.getToken ();
            totalBytes += current.size ();
            
            recordProgress (
                currentToken, 
                current.size (), 
                startTicks);
        }
        else
        {
            Exception ex = inner.getFailure ();
            if (ex != null)
                throw ex;
        }

        return current != null;
    }
        
    /**
     * Gets the current token.
     **/
    @Override
    public String getToken ()
        throws Exception
    {
        return inner.getToken ();
    }

    /**
     * Returns list of the attribute nodes that cannot be selected using specified source.
     **/
    @Override
    public List <AttributeNode> getUnsupported ()
        throws Exception
    {
        // Always throws; this reader cannot report unsupported attributes.
        throw ExceptionHelper.toQueryException (ErrorBuilder.create ("Feature is not supported.").build ());
    }
    
    /**
     * Returns list of the attribute nodes that supported by specified source.
     **/
    @Override
    public List <AttributeNode> getRecords ()
        throws Exception
    {
        return inner.getRecords ();
    }

    /**
     * Gets the meta data object assigned to the current token.
     **/
    @Override
    public TokenMetadata getMetadata ()
        throws Exception
    {
        return inner.getMetadata ();
    }

    /**
     * Gets the optional error object.
     * @return Error object in case if error occurred or NULL.
     **/
    @Override
    public Exception getError ()
    {
        return inner.getError ();
    }

    //endregion
        


    //region Progress
    
    /**
     * Records sending progress. 
     */
    private void recordProgress (String token, int blockSize, long startTicks)
    {
        ConfigParser.recordProgress (
            source, 
            token, 
            blockSize, 
            startTicks);
    }
    
    //endregion

    
    //region Private members
    
    private PagedResultLoader inner;
    private BlockReader reader;
    private DataBlock current;
    private DataSource source;
    private QueryOptions unusedList;
    private int elapsed;
    private long startTime;
    private long totalBytes;

    //endregion
}
