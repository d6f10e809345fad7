/*
 * Runs the DownloadFile and UploadFile procedures through JDBC against a temporary folder and
 * checks how each kind of failure reaches the caller. Missing inputs, refused permissions and an
 * unwritable LocalPath throw SQLException. Storage errors come back as a result row with Success
 * "false" and an Error text. Each test opens its connection with connect, which points URI at the
 * temporary folder root so that relative paths in procedure calls resolve inside it.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransferErrorsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The value of more is appended verbatim after the folder path, so when it is not empty it
     * must begin with ';', e.g. ";ProviderPermissions=none".
     */
    private Connection connect(String more)
        throws Exception
    {
        return DriverManager.getConnection("jdbc:xml:URI=" + folder.getRoot().getPath() + more);
    }

    /**
     * Runs sql as a query and returns the exception it throws; assertThrows fails the test if the
     * query completes instead.
     */
    private SQLException fails(Connection conn, String sql)
    {
        return assertThrows(SQLException.class, () -> conn.createStatement().executeQuery(sql));
    }

    @Test
    public void requiredInputsAndSources()
        throws Exception
    {
        Connection conn = connect("");
        // The required fields are checked before any file is touched, so these calls need no files
        // in the folder.
        assertEquals("The field Path is required to have a value in order to execute DownloadFile.", fails(conn, "EXEC DownloadFile LocalPath='x.bin'").getMessage());
        assertEquals("The field DestinationPath is required to have a value in order to execute UploadFile.", fails(conn, "EXEC UploadFile InputData='x'").getMessage());
        // A destination with none of the three sources is refused with its own message and error
        // code.
        SQLException ex = fails(conn, "EXEC UploadFile DestinationPath='x.bin'");
        assertEquals("Either LocalPath, InputStream or InputData must be provided!", ex.getMessage());
        assertEquals(393219, ex.getErrorCode());
    }

    @Test
    public void providerPermissionsGuardLocalFiles()
        throws Exception
    {
        Files.writeString(folder.newFile("a.txt").toPath(), "a");
        Connection conn = connect(";ProviderPermissions=none");
        File copy = new File(folder.getRoot(), "copy.txt");
        // Writing to a local file needs the diskio permission, and "none" grants nothing.
        assertEquals("DownloadFile needs the diskio permission, which ProviderPermissions does not give.",
            fails(conn, "EXEC DownloadFile Path='a.txt', LocalPath='" + copy.getPath() + "'").getMessage());
        // The refusal comes before any write, so no partial copy is left behind.
        assertFalse(copy.exists());
        // Without LocalPath the same download is allowed and returns the content as Base64 in
        // FileData; the one byte "a" encodes to "YQ==".
        ResultSet rs = conn.createStatement().executeQuery("EXEC DownloadFile Path='a.txt'");
        assertTrue(rs.next());
        assertEquals("YQ==", rs.getString("FileData"));
        // A second connection granted diskio runs the same call and writes the local copy.
        assertTrue(connect(";ProviderPermissions=diskio").createStatement().executeQuery("EXEC DownloadFile Path='a.txt', LocalPath='" + copy.getPath() + "'").next());
        assertEquals("a", Files.readString(copy.toPath()));
    }

    @Test
    public void storageErrorsGoToTheErrorOutput()
        throws Exception
    {
        // A folder named dir stands where a file is expected, so both the read and the write of
        // that path fail.
        folder.newFolder("dir");
        ResultSet rs = connect("").createStatement().executeQuery("EXEC UploadFile DestinationPath='dir', InputData='x'");
        assertTrue(rs.next());
        assertEquals("false", rs.getString("Success"));
        // The rest of the message comes from the underlying I/O error, so only the prefix is
        // compared; the full text is passed as the assertion message.
        assertTrue(rs.getString("Error"), rs.getString("Error").startsWith("The file " + new File(folder.getRoot(), "dir").getPath() + " could not be written: "));
        rs = connect("").createStatement().executeQuery("EXEC DownloadFile Path='dir'");
        assertTrue(rs.next());
        assertEquals("false", rs.getString("Success"));
        assertTrue(rs.getString("Error"), rs.getString("Error").startsWith("The file " + new File(folder.getRoot(), "dir").getPath() + " could not be read: "));
    }

    @Test
    public void aDownloadToAMissingFolderIsAnError()
        throws Exception
    {
        Files.writeString(folder.newFile("a.txt").toPath(), "a");
        // The parent folder "none" does not exist.
        File target = new File(folder.getRoot(), "none/copy.txt");
        SQLException ex = fails(connect(""), "EXEC DownloadFile Path='a.txt', LocalPath='" + target.getPath() + "'");
        // Unlike the storage errors above, this failure throws, and its message begins with the
        // target path.
        assertTrue(ex.getMessage(), ex.getMessage().startsWith(target.getPath()));
    }
}
