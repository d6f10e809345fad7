/*
 * Runs the file procedures ListFiles, DownloadFile and UploadFile, the sys_sps and sys_spparams
 * listings, and sys_connect through the XML JDBC driver, with the temporary folder as both URI and
 * Location. connect appends extra connection properties to that base URL. Relative paths in
 * procedure arguments resolve under the URI folder. binary gives 70000 bytes that differ from
 * block to block, so byte-for-byte checks notice shifted or dropped data.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileProceduresTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection connect(String more)
        throws Exception
    {
        String root = folder.getRoot().getPath();
        return DriverManager.getConnection("jdbc:xml:URI=" + root + ";Location=" + root + more);
    }

    /**
     * The i / 256 term shifts the pattern every 256 bytes, so no 256-byte block repeats the one
     * before it.
     */
    static byte[] binary()
    {
        byte[] data = new byte[70000];
        for(int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 31 + i / 256);
        return data;
    }

    @Test
    public void listFilesTakesTheMaskAndTheExcludeRules()
        throws Exception
    {
        for(String name : new String[] {"a.xml", "b.xml", "c.txt"})
            Files.writeString(folder.newFile(name).toPath(), "<r/>");
        // 1700000000000 ms is set so LastModified can be checked as 1700000000 seconds.
        Files.setLastModifiedTime(new File(folder.getRoot(), "a.xml").toPath(), FileTime.fromMillis(1700000000000L));
        // Mask *.xml leaves out c.txt, and rows come in name order.
        ResultSet rs = connect("").createStatement().executeQuery("EXEC ListFiles Mask='*.xml'");
        assertTrue(rs.next());
        assertEquals("a.xml", rs.getString("FileName"));
        assertEquals("1700000000", rs.getString("LastModified"));
        assertTrue(Long.parseLong(rs.getString("CreatedAt")) >= -1);
        assertEquals(new File(folder.getRoot(), "a.xml").getPath(), rs.getString("URI"));
        assertTrue(rs.next());
        assertEquals("b.xml", rs.getString("FileName"));
        assertFalse(rs.next());
        // ExcludeFiles drops a match by name, or by a date rule that removes a.xml because its
        // time is older than the cutoff.
        assertEquals(List.of("a.xml"), XmlTablesTest.column(connect(";ExcludeFiles=b.xml"), "EXEC ListFiles Mask='*.xml'", "FileName"));
        assertEquals(List.of("b.xml"), XmlTablesTest.column(connect(";ExcludeFiles=ModifiedDate<2024-01-01"), "EXEC ListFiles Mask='*.xml'", "FileName"));
    }

    @Test
    public void listFilesTakesThePathUnderTheUri()
        throws Exception
    {
        folder.newFolder("sub");
        Files.writeString(new File(folder.getRoot(), "sub/d.xml").toPath(), "<r/>");
        // Path is taken under the URI folder; a folder that does not exist fails with error code
        // 524290.
        assertEquals(List.of("d.xml"), XmlTablesTest.column(connect(""), "EXEC ListFiles Path='sub'", "FileName"));
        SQLException ex = assertThrows(SQLException.class, () -> connect("").createStatement().executeQuery("EXEC ListFiles Path='nowhere'"));
        assertEquals(524290, ex.getErrorCode());
    }

    @Test
    public void sysSpsAndSysSpParamsListTheJavaProcedures()
        throws Exception
    {
        Connection conn = connect("");
        // Only the Java procedures are listed, and an unknown procedure name gives no parameter
        // rows.
        assertEquals(List.of("DownloadFile", "UploadFile"), XmlTablesTest.column(conn, "SELECT * FROM sys_sps", "ProcedureName"));
        assertEquals(List.of(), XmlTablesTest.column(conn, "SELECT * FROM sys_spparams WHERE ProcedureName='NoSuch'", "ColumnName"));
        assertEquals(List.of("Path", "LocalPath", "OutputStream", "FileData", "Success", "Error"),
            XmlTablesTest.column(conn, "SELECT * FROM sys_spparams WHERE ProcedureName='DownloadFile'", "ColumnName"));
        assertEquals(List.of("DestinationPath", "LocalPath", "InputStream", "InputData", "Success", "Error"),
            XmlTablesTest.column(conn, "SELECT * FROM sys_spparams WHERE ProcedureName='UploadFile'", "ColumnName"));
        // Path is an input string parameter and is required.
        ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM sys_spparams WHERE ProcedureName='DownloadFile' AND ColumnName='Path'");
        assertTrue(rs.next());
        assertEquals("IN", rs.getString("Direction"));
        assertEquals("string", rs.getString("DataType"));
        assertEquals("true", rs.getString("IsRequired"));
    }

    @Test
    public void downloadFileCopiesTheFileByteForByte()
        throws Exception
    {
        byte[] data = binary();
        folder.newFolder("sub");
        Files.write(new File(folder.getRoot(), "sub/data.bin").toPath(), data);
        File out = new File(folder.newFolder("out"), "copy.bin");
        Connection conn = connect("");
        // With LocalPath the file is written there, and a single row reports Success true.
        ResultSet rs = conn.createStatement().executeQuery("EXEC DownloadFile Path='sub/data.bin', LocalPath='" + out.getPath() + "'");
        assertTrue(rs.next());
        assertEquals("true", rs.getString("Success"));
        assertFalse(rs.next());
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));

        // The SQL text here is \sub\data.bin: a backslash-led path resolves to the same file, and
        // without LocalPath the content comes back in the FileData column.
        rs = conn.createStatement().executeQuery("EXEC DownloadFile Path='\\sub\\data.bin'");
        assertTrue(rs.next());
        assertEquals("true", rs.getString("Success"));
        try(InputStream in = rs.getBinaryStream("FileData"))
        {
            assertArrayEquals(data, in.readAllBytes());
        }
    }

    @Test
    public void uploadFileCopiesTheFileByteForByte()
        throws Exception
    {
        byte[] data = binary();
        File source = new File(folder.newFolder("local"), "source.bin");
        Files.write(source.toPath(), data);
        Connection conn = connect("");
        // The up folder does not exist yet and is created for the destination.
        ResultSet rs = conn.createStatement().executeQuery("EXEC UploadFile DestinationPath='up/copy.bin', LocalPath='" + source.getPath() + "'");
        assertTrue(rs.next());
        assertEquals("true", rs.getString("Success"));
        assertArrayEquals(data, Files.readAllBytes(new File(folder.getRoot(), "up/copy.bin").toPath()));

        // InputData text is written as-is; reading it back as UTF-8 gives the same accented word.
        rs = conn.createStatement().executeQuery("EXEC UploadFile DestinationPath='note.txt', InputData='héllo'");
        assertTrue(rs.next());
        assertEquals("true", rs.getString("Success"));
        assertEquals("héllo", Files.readString(new File(folder.getRoot(), "note.txt").toPath()));
    }

    @Test
    public void preparedStatementsUploadAndDownloadTheCallersStreams()
        throws Exception
    {
        byte[] data = binary();
        Connection conn = connect("");
        PreparedStatement up = conn.prepareStatement("EXEC UploadFile DestinationPath=?, InputStream=?");
        up.setString(1, "streamed.bin");
        // Running before parameter 2 is bound is refused with a message about the missing value.
        assertEquals("No value was given for the parameter ?.", assertThrows(SQLException.class, () -> up.executeQuery()).getMessage());
        up.setBinaryStream(2, new ByteArrayInputStream(data));
        ResultSet rs = up.executeQuery();
        assertTrue(rs.next());
        assertEquals("true", rs.getString("Success"));
        assertArrayEquals(data, Files.readAllBytes(new File(folder.getRoot(), "streamed.bin").toPath()));

        PreparedStatement down = conn.prepareStatement("EXEC DownloadFile Path=?, OutputStream=?");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        down.setString(1, "streamed.bin");
        // An OutputStream bound with setObject receives the downloaded bytes instead of FileData.
        down.setObject(2, out);
        rs = down.executeQuery();
        assertTrue(rs.next());
        assertEquals("true", rs.getString("Success"));
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    public void aMissingSourceGivesTheNotFoundError()
        throws Exception
    {
        Connection conn = connect("");
        // A missing source for DownloadFile gives a row with Success false and the not-found
        // message in Error, not an exception.
        ResultSet rs = conn.createStatement().executeQuery("EXEC DownloadFile Path='missing.bin', LocalPath='" + new File(folder.getRoot(), "copy.bin").getPath() + "'");
        assertTrue(rs.next());
        assertEquals("false", rs.getString("Success"));
        assertEquals("The file " + new File(folder.getRoot(), "missing.bin").getPath() + " does not exist.", rs.getString("Error"));

        File missing = new File(folder.getRoot(), "missing.bin");
        // A missing LocalPath for UploadFile throws instead, and the message starts with that
        // path.
        SQLException ex = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("EXEC UploadFile DestinationPath='copy.bin', LocalPath='" + missing.getPath() + "'"));
        assertTrue(ex.getMessage(), ex.getMessage().startsWith(missing.getPath()));
    }

    @Test
    public void sysConnectChecksThePathAsEachTestConnectionBehaviorSays()
        throws Exception
    {
        File a = folder.newFile("a.xml");
        Files.writeString(a.toPath(), "<library><book><title>A</title></book><book><title>B</title></book></library>");
        List<String> onTheFile = new ArrayList<String>();
        // Each behavior is tried on the folder URI, where sys_connect returns no rows, then on a
        // single-file URI, recording either next() or the error text.
        for(String behavior : new String[] {"LIST_OR_READ_FILES", "LIST_AND_READ_FILES", "READ_FILE", "LIST_FILES", "NO_OPERATION", "AUTHENTICATE"})
        {
            ResultSet rs = connect(";TestConnectionBehavior=" + behavior).createStatement().executeQuery("SELECT * FROM sys_connect");
            assertFalse(behavior, rs.next());
            try
            {
                onTheFile.add(String.valueOf(connect(";URI=" + a.getPath() + ";TestConnectionBehavior=" + behavior).createStatement().executeQuery("SELECT * FROM sys_connect").next()));
            }
            catch(SQLException ex)
            {
                onTheFile.add(ex.getMessage());
            }
        }
        String notAFolder = "The path " + a.getPath() + " is not a folder.";
        // On a file, the two behaviors that must list files fail with the not-a-folder message,
        // and the others return no rows.
        assertEquals(List.of("false", notAFolder, "false", notAFolder, "false", "false"), onTheFile);
        assertFalse(connect(";URI=" + new File(folder.getRoot(), "*.xml").getPath()).createStatement().executeQuery("SELECT * FROM sys_connect").next());
        assertTrue(a.exists());
        // The folder still holds only a.xml, so sys_connect left no files behind.
        assertEquals(1, folder.getRoot().list().length);
    }

    @Test
    public void sysConnectFailsOnAMissingPath()
        throws Exception
    {
        File missing = new File(folder.getRoot(), "missing");
        SQLException ex = assertThrows(SQLException.class, () -> connect(";URI=" + missing.getPath()).createStatement().executeQuery("SELECT * FROM sys_connect"));
        // By default a missing path names both file and directory, with code 524290, and
        // LIST_FILES names only the directory.
        assertEquals("The file or directory " + missing.getPath() + " does not exist.", ex.getMessage());
        assertEquals(524290, ex.getErrorCode());
        ex = assertThrows(SQLException.class, () -> connect(";URI=" + missing.getPath() + ";TestConnectionBehavior=LIST_FILES").createStatement().executeQuery("SELECT * FROM sys_connect"));
        assertEquals("The directory " + missing.getPath() + " does not exist.", ex.getMessage());
    }

    @Test
    public void sysConnectReadsTheMetadataDiscoveryUriAndTheSchemaFiles()
        throws Exception
    {
        Files.writeString(folder.newFile("a.xml").toPath(), "<r><x>1</x><x>2</x></r>");
        File broken = folder.newFile("broken.txt");
        Files.writeString(broken.toPath(), "not < xml");
        // A MetadataDiscoveryURI that is not XML fails with a parse message that starts with this
        // prefix.
        SQLException ex = assertThrows(SQLException.class, () -> connect(";MetadataDiscoveryURI=" + broken.getPath()).createStatement().executeQuery("SELECT * FROM sys_connect"));
        assertTrue(ex.getMessage(), ex.getMessage().startsWith("Unable to parse content at specified MetadataDiscoveryURI: "));

        File schemas = folder.newFolder("schemas");
        // With only Location set and no .rsd files there, the connection cannot find a source;
        // once book.rsd exists the same query succeeds.
        ex = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:xml:Location=" + schemas.getPath()).createStatement().executeQuery("SELECT * FROM sys_connect"));
        assertEquals("URI or DataSource must be set if schemas are not available in " + schemas.getPath(), ex.getMessage());
        Files.writeString(new File(schemas, "book.rsd").toPath(), "<api:script xmlns:api='urn:x'/>");
        DriverManager.getConnection("jdbc:xml:Location=" + schemas.getPath()).createStatement().executeQuery("SELECT * FROM sys_connect");
    }
}
