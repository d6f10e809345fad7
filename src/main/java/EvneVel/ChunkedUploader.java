package EvneVel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

/**
 * Uploads a blob in blocks of ChunkSize megabytes (64 by default), read one at a time from the
 * stream, and then commits them in order as the blob's content, replacing the blob there.
 */
public class ChunkedUploader
{
    private final ConnectionOptions options;

    public ChunkedUploader(ConnectionOptions options)
    {
        this.options = options;
    }

    public void upload(String container, String name, InputStream data) throws QueryException
    {
        int megabytes = StringUtil.toInt(options.getProperty("ChunkSize"), StringUtil.toInt(options.getDefaultProperty("ChunkSize"), 64));
        // A ChunkSize of zero or less still gives a one-megabyte block. The default of 64 gives 64
        // * 1024 * 1024 = 67,108,864 bytes, and this one buffer is reused for every block.
        byte[] block = new byte[Math.max(megabytes, 1) * 1024 * 1024];
        BlobClient client = new BlobClient(options);
        Vector<String> blockIds = new Vector<String>();
        try
        {
            client.setContainer(container);
            client.setOverwrite(true);
            int length;
            // The loop ends when fill returns 0, which means the stream has ended. An empty stream
            // stages nothing and commits an empty list.
            while((length = fill(data, block)) > 0)
            {
                // The id is the block's index, zero-padded to ten digits and Base64-encoded, so
                // index 3 becomes "0000000003" before encoding. Every id has the same length, and
                // ids follow staging order.
                String blockId = Base64.getEncoder().encodeToString(String.format("%010d", blockIds.size()).getBytes(StandardCharsets.US_ASCII));
                client.stageBlock(name, blockId, block, length);
                blockIds.add(blockId);
            }
            // The blob's content is the staged blocks in the order of blockIds.
            client.commitBlocks(name, blockIds);
        }
        catch(Exception any)
        {
            ErrorLog.trace(any);
            client.handleError(name, any);
        }
        finally
        {
            // Disconnecting happens even after a failure. Its own error is only logged, so it
            // cannot replace the upload's outcome.
            try
            {
                client.disconnect();
            }
            catch(ClientException quiet)
            {
                ErrorLog.quiet(quiet);
            }
        }
    }

    /**
     * Reads the stream into the block until the block is full or the stream ends; the bytes read.
     */
    private static int fill(InputStream data, byte[] block) throws IOException
    {
        int length = 0;
        int n;
        // A short read does not end the block. Filling stops only when the block is full or read
        // returns 0 or -1.
        while(length < block.length && (n = data.read(block, length, block.length - length)) > 0)
            length += n;
        return length;
    }
}
