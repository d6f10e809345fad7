package EvneVel;

/**
 * One page of data, with the token of the page after it (null on the last page) and the metadata
 * assigned to that token.
 */
public class DataBlock
{
    /**
     * The fields are set once and the array is held as given, not copied.
     */
    final byte[] data;
    final String nextToken;
    final TokenMetadata metadata;

    public DataBlock (byte[] data, String nextToken, TokenMetadata metadata)
    {
        this.data = data;
        this.nextToken = nextToken;
        this.metadata = metadata;
    }

    /**
     * The size of the data in bytes.
     */
    public int size ()
    {
        return data.length;
    }
}
