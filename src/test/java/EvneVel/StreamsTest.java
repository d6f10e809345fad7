package EvneVel;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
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
        assertEquals(head + "\r\r\nx\r\ny", read);
        assertEquals(-1, in.read());
    }
}
