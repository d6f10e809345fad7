/*
 * Checks two stream helpers. The first is an input stream that inserts a CR before each line feed
 * that lacks one, including when a CR LF pair spans a buffer refill. The second is a
 * TransferConfiguration that copies an item to an output stream in parts of a configured size and
 * reports progress and the finished transfer to its listener.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class StreamsTest
{
    @Test
    public void crlfNormalizingInputStreamAddsCrOnlyToBareLineFeeds()
        throws Exception
    {
        // The CR CR LF sits across the first 4095-byte fill and its read-ahead byte.
        String head = "a".repeat(4094);
        byte[] data = (head + "\r\r\nx\ny").getBytes(StandardCharsets.US_ASCII);
        CrlfNormalizingInputStream in = new CrlfNormalizingInputStream(new ByteArrayInputStream(data), true);

        String read = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        // The CR CR LF already ends in CR LF and is left as it is, while the bare LF before y gets
        // a CR.
        assertEquals(head + "\r\r\nx\r\ny", read);
        // After the end of data, a further read still gives -1.
        assertEquals(-1, in.read());
    }

    @Test
    public void transferConfigurationCopiesInPartsAndTellsTheProducer()
        throws Exception
    {
        List<String> events = new ArrayList<String>();
        ProgressListener producer = new ProgressListener()
        {
            public void reportProgress(int percentageComplete, String message) {}
            public void onProgress(int direction, int percentDone, boolean[] cancel) { events.add(direction + ":" + percentDone); }
            public void onTransfer(int direction, String name, String target, long bytes, String started, String finished, String error) { events.add(name + ">" + target + " " + bytes + " " + error); }
            public void onRequest(String headers) {}
            public void flush() {}
            public void close() {}
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransferConfiguration transfer = new TransferConfiguration(producer, out);
        transfer.config("PartSize=4");
        // config takes name=value text; a StorageClass setting is rejected with source 202.
        assertEquals("202", assertThrows(ProcessingException.class, () -> transfer.config("StorageClass=GLACIER")).getSource());
        // With PartSize=4, the 11 bytes go in parts of 4, 4 and 3.
        transfer.add(new TransferItem("a.txt", "b.txt", new ByteArrayInputStream("hello world".getBytes(StandardCharsets.US_ASCII)), 11));
        transfer.run();

        assertEquals("hello world", out.toString(StandardCharsets.US_ASCII));
        // Progress is bytes done over 11, cut to a whole percent: 4 gives 36, 8 gives 72 and 11
        // gives 100. The transfer event then reports 11 bytes and a null error.
        assertEquals(List.of("1:36", "1:72", "1:100", "a.txt>b.txt 11 null"), events);
        assertEquals(3, ((TransferResult) transfer.getCompleted().get(0)).parts.size());
    }
}
