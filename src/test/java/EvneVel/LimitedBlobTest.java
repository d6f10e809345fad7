/*
 * Checks LimitedBlob, which caps a wrapped Blob at a byte limit, both directly over a SerialBlob
 * and through the driver's MaxBinarySize setting on a downloaded file. Length, getBytes and binary
 * streams all stop at the cap, and positions past it give empty arrays rather than errors.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import javax.sql.rowset.serial.SerialBlob;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LimitedBlobTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theCapHoldsForLengthBytesAndStream()
        throws Exception
    {
        byte[] data = FileProceduresTest.binary();
        // The wrapped blob holds 500 bytes but the cap is 100, so every view must end at byte 100.
        LimitedBlob blob = new LimitedBlob(new SerialBlob(Arrays.copyOf(data, 500)), 100);
        assertEquals(100, blob.length());
        try(InputStream in = blob.getBinaryStream())
        {
            assertArrayEquals(Arrays.copyOf(data, 100), in.readAllBytes());
        }
        assertArrayEquals(Arrays.copyOf(data, 60), blob.getBytes(1, 60));
        // Blob positions are 1-based: position 61 is index 60, and the 60 bytes asked for are cut
        // to the 40 left below the cap.
        assertArrayEquals(Arrays.copyOfRange(data, 60, 100), blob.getBytes(61, 60));
        // Position 101 lies just past the 100-byte cap, so an empty array comes back.
        assertEquals(0, blob.getBytes(101, 10).length);
        // truncate lowers the length below the cap, while writes are not supported at all.
        blob.truncate(10);
        assertEquals(10, blob.length());
        assertThrows(SQLFeatureNotSupportedException.class, () -> blob.setBytes(1, new byte[1]));
    }

    @Test
    public void maxBinarySizeCapsTheBinaryValuesOfTheDriver()
        throws Exception
    {
        byte[] data = FileProceduresTest.binary();
        Files.write(folder.newFile("data.bin").toPath(), data);
        // MaxBinarySize=10 caps every binary value the driver returns at 10 bytes.
        Connection conn = DriverManager.getConnection("jdbc:xml:URI=" + folder.getRoot().getPath() + ";MaxBinarySize=10");
        ResultSet rs = conn.createStatement().executeQuery("EXEC DownloadFile Path='data.bin'");
        assertTrue(rs.next());
        Blob blob = rs.getBlob("FileData");
        assertEquals(10, blob.length());
        // From position 8 only indexes 7 to 9 lie under the cap, so three of the ten bytes asked
        // for come back.
        assertArrayEquals(Arrays.copyOfRange(data, 7, 10), blob.getBytes(8, 10));
        assertEquals(0, blob.getBytes(100, 10).length);
        // The stream from position 5 starts at index 4 and is cut at the cap, giving six bytes.
        assertArrayEquals(Arrays.copyOfRange(data, 4, 10), blob.getBinaryStream(5, 10).readAllBytes());
        try(InputStream in = rs.getBinaryStream("FileData"))
        {
            // The ResultSet's own binary stream obeys the same cap as the Blob.
            assertArrayEquals(Arrays.copyOf(data, 10), in.readAllBytes());
        }
    }
}
