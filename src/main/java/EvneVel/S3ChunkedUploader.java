package EvneVel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Uploads data to an S3 key in parts of ChunkSize megabytes (5, S3's smallest part, unless set):
 * data that fits in one part goes in one request, larger data as a multipart upload, aborted when
 * a part fails. The content type is that of MimeTypes with the ExtensionMap setting.
 */
public class S3ChunkedUploader
{
    private final StorageSettings settings;

    public S3ChunkedUploader(StorageSettings settings)
    {
        this.settings = settings;
    }

    /**
     * Reads the data to its end and does not close it.
     */
    public void upload(String key, InputStream data) throws QueryException
    {
        int megabytes = StringUtil.toInt(settings.get("ChunkSize"), 5);
        // A ChunkSize of 0 or below falls back to 5 MB; 8 gives 8 * 1024 * 1024 = 8388608-byte
        // parts.
        int chunkSize = (megabytes > 0 ? megabytes : 5) * 1024 * 1024;
        S3Client client = new S3Client(settings, false);
        client.setContentType(MimeTypes.getContentType(key, settings.get("ExtensionMap")));
        try
        {
            byte[] part = data.readNBytes(chunkSize);
            // Reading one part ahead shows whether a second part exists. Only then is a multipart
            // upload started, so data of at most one part, empty data included, goes in a single
            // putObject.
            byte[] next = data.readNBytes(chunkSize);
            if(next.length == 0)
            {
                client.setUploadStream(new ByteArrayInputStream(part));
                client.putObject(key);
                return;
            }
            String uploadId = client.createMultipartUpload(key);
            try
            {
                Vector<String> eTags = new Vector<String>();
                eTags.add(client.uploadPart(key, uploadId, 1, part));
                while(next.length > 0)
                {
                    // The part number is the count of ETags so far plus one, so the numbers match
                    // completeMultipartUpload, which numbers the ETags by their list order from 1.
                    eTags.add(client.uploadPart(key, uploadId, eTags.size() + 1, next));
                    next = data.readNBytes(chunkSize);
                }
                client.completeMultipartUpload(key, uploadId, eTags);
            }
            catch(ClientException | IOException ex)
            {
                // Aborting drops the parts already stored; the same exception is then rethrown, an
                // IOException reaching the catch below.
                client.abortMultipartUpload(key, uploadId);
                throw ex;
            }
        }
        catch(IOException ex)
        {
            throw new QueryException("rsb:s3", "The data for " + key + " could not be read: " + StringUtil.describe(ex), ex);
        }
        finally
        {
            // Runs on every path, the single-request return included.
            client.disconnect();
        }
    }
}
