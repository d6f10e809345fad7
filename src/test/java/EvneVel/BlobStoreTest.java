/*
 * Checks that documents, folders and file masks read from Azure Blob Storage give the same tables
 * and rows as the same content on local disk. It also exercises the file procedures, the store's
 * error messages and how BlobFileHandler and BlobClient list, read and write. Before each test a
 * socket probe skips the test when the local emulator does not answer. Otherwise a randomly named
 * container is created, and it is deleted after the test. put and get read and write blobs
 * directly through the Azure SDK, so the driver's view can be checked against what is really
 * stored. rows turns any query into a sorted list of row strings, and AwsCredentialsTest reuses
 * it. listDownloadAndUpload takes the store and its blob access as arguments.
 */
package EvneVel;

import static org.junit.Assert.*;

import com.azure.core.util.BinaryData;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.models.BlockListType;
import com.azure.storage.common.StorageSharedKeyCredential;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of local files against Azure Blob Storage, on Azurite's development account at
 * 127.0.0.1:10000 (started by .ci/azurite.sh; skipped when nothing answers there), and the storage
 * rules of BlobFileHandler and BlobClient.
 */
public class BlobStoreTest
{
    /**
     * Account name and shared key of the local emulator's development account.
     */
    static final String ACCOUNT = "devstoreaccount1";
    static final String KEY = "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";
    static final String ENDPOINT = "http://127.0.0.1:10000/" + ACCOUNT;
    /**
     * Three books priced 5, 7.5 and 9, plus two magazines. The price < 6 query therefore selects
     * only title A, and AwsCredentialsTest expects three book rows.
     */
    static final String LIBRARY = "<library><book id='1'><title>A</title><price>5</price></book><book id='2'><title>B</title><price>7.5</price></book>"
        + "<book id='3'><title>C</title><price>9</price></book><magazine><name>M1</name></magazine><magazine><name>M2</name></magazine></library>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BlobContainerClient container;
    private String name;

    @Before
    public void createContainer()
    {
        // One-second connect timeout. On failure, assumeNoException marks the test skipped rather
        // than failed. container then stays null, which is why deleteContainer checks it.
        try(Socket socket = new Socket())
        {
            socket.connect(new InetSocketAddress("127.0.0.1", 10000), 1000);
        }
        catch(IOException ex)
        {
            Assume.assumeNoException("Azurite is not running on 127.0.0.1:10000", ex);
        }
        // "t" plus 20 hex characters makes a 21-character lowercase name, which fits container
        // naming rules and stays distinct between tests.
        name = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        container = new BlobServiceClientBuilder().endpoint(ENDPOINT).credential(new StorageSharedKeyCredential(ACCOUNT, KEY)).buildClient()
            .getBlobContainerClient(name);
        container.create();
    }

    @After
    public void deleteContainer()
    {
        if(container != null)
            container.delete();
    }

    private void put(String blob, byte[] data)
    {
        // Overwrite is on, so a test may replace a blob it already wrote.
        container.getBlobClient(blob).upload(BinaryData.fromBytes(data), true);
    }

    private byte[] get(String blob)
    {
        return container.getBlobClient(blob).downloadContent().toBytes();
    }

    private String store(String key)
    {
        // The key is quoted because a base64 key can contain '=', which would otherwise be read as
        // part of the setting syntax.
        return "ConnectionType=Azure Blob Storage;AzureStorageAccount=" + ACCOUNT + ";AzureAccessKey='" + key + "';StorageBaseURL=" + ENDPOINT;
    }

    private Connection connect(String uri, String more)
        throws SQLException
    {
        // The path is appended to the container name. more is appended unchanged, so it must start
        // with ';' when not empty.
        return DriverManager.getConnection("jdbc:xml:" + store(KEY) + ";URI=azureblob://" + name + uri + more);
    }

    /**
     * The same store settings as store(), for handlers and clients built without a connection
     * string.
     */
    private Settings settings()
    {
        Settings settings = new Settings();
        settings.set("AzureStorageAccount", ACCOUNT);
        settings.set("AzureAccessKey", KEY);
        settings.set("StorageBaseURL", ENDPOINT);
        return settings;
    }

    /**
     * Each row becomes "Name=value;" for every column, with a SQL null written as "null". Sorting
     * makes comparisons independent of row order.
     */
    static List<String> rows(Connection conn, String sql)
        throws SQLException
    {
        List<String> rows = new ArrayList<String>();
        ResultSet rs = conn.createStatement().executeQuery(sql);
        while(rs.next())
        {
            StringBuilder row = new StringBuilder();
            for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                row.append(rs.getMetaData().getColumnName(i)).append('=').append(rs.getString(i)).append(';');
            rows.add(row.toString());
        }
        rows.sort(null);
        return rows;
    }

    @Test
    public void tablesAndRowsOfADocumentInTheStoreAreThoseOfTheLocalFile()
        throws Exception
    {
        File local = folder.newFile("library.xml");
        Files.writeString(local.toPath(), LIBRARY);
        put("docs/library.xml", LIBRARY.getBytes(StandardCharsets.UTF_8));
        for(String model : new String[] {"Relational", "Document"})
        {
            Connection file = DriverManager.getConnection("jdbc:xml:URI=" + local.getPath() + ";DataModel=" + model);
            Connection blob = connect("/docs/library.xml", ";DataModel=" + model);
            assertEquals(rows(file, "SELECT * FROM sys_tables"), rows(blob, "SELECT * FROM sys_tables"));
            assertEquals(rows(file, "SELECT * FROM book"), rows(blob, "SELECT * FROM book"));
            assertEquals(3, rows(blob, "SELECT * FROM book").size());
        }
        // Only book A has a price below 6.
        assertEquals(List.of("A"), XmlTablesTest.column(connect("/docs/library.xml", ";DataModel=Relational"), "SELECT title FROM book WHERE price < 6", "title"));
        // Both a document and a folder checked with LIST_FILES must return no rows from
        // sys_connect.
        assertFalse(connect("/docs/library.xml", "").createStatement().executeQuery("SELECT * FROM sys_connect").next());
        assertFalse(connect("/docs", ";TestConnectionBehavior=LIST_FILES").createStatement().executeQuery("SELECT * FROM sys_connect").next());
    }

    @Test
    public void aFolderOrAMaskInTheStoreIsReadAsALocalOne()
        throws Exception
    {
        String shop = "<shop><item><n>1</n></item><item><n>2</n></item></shop>";
        Files.writeString(folder.newFile("library.xml").toPath(), LIBRARY);
        Files.writeString(folder.newFile("shop.xml").toPath(), shop);
        put("lf/library.xml", LIBRARY.getBytes(StandardCharsets.UTF_8));
        put("lf/shop.xml", shop.getBytes(StandardCharsets.UTF_8));
        // Compares three cases: the whole folder, every .xml file, and a mask that matches only
        // shop.xml.
        for(String uri : new String[] {"", "/*.xml", "/sh*.xml"})
        {
            Connection file = DriverManager.getConnection("jdbc:xml:URI=" + folder.getRoot().getPath() + uri + ";DataModel=Relational");
            Connection blob = connect("/lf" + uri, ";DataModel=Relational");
            assertEquals(uri, rows(file, "SELECT * FROM sys_tables"), rows(blob, "SELECT * FROM sys_tables"));
            assertEquals(uri, rows(file, "SELECT * FROM sys_tablecolumns WHERE TableName='item'"), rows(blob, "SELECT * FROM sys_tablecolumns WHERE TableName='item'"));
        }
    }

    /**
     * url is the connection prefix ending at "URI=", and root is the store URI. The Mask '*.xml'
     * listing must return a.xml and b.xml in that order, and nothing else. c.txt fails the mask,
     * and sub/d.xml is absent because the root listing does not descend into sub.
     */
    static void listDownloadAndUpload(String url, String root, BiConsumer<String, byte[]> put, Function<String, byte[]> get, File copy)
        throws Exception
    {
        for(String blob : new String[] {"a.xml", "b.xml", "c.txt", "sub/d.xml"})
            put.accept(blob, "<r/>".getBytes(StandardCharsets.UTF_8));
        Connection conn = DriverManager.getConnection(url + root);
        ResultSet rs = conn.createStatement().executeQuery("EXEC ListFiles Mask='*.xml'");
        assertTrue(rs.next());
        assertEquals("a.xml", rs.getString("FileName"));
        assertEquals(root + "/a.xml", rs.getString("URI"));
        assertTrue(rs.next());
        assertEquals("b.xml", rs.getString("FileName"));
        assertFalse(rs.next());
        // A trailing slash on the root and a relative Path='sub' list the subfolder.
        assertEquals(List.of("d.xml"), XmlTablesTest.column(DriverManager.getConnection(url + root + "/"), "EXEC ListFiles Path='sub'", "FileName"));
        // ExcludeFiles drops b.xml from a listing that would otherwise include it.
        assertEquals(List.of("a.xml"), XmlTablesTest.column(DriverManager.getConnection(url + root + ";ExcludeFiles=b.xml"), "EXEC ListFiles Mask='*.xml'", "FileName"));

        byte[] data = FileProceduresTest.binary();
        put.accept("sub/data.bin", data);
        rs = conn.createStatement().executeQuery("EXEC DownloadFile Path='sub/data.bin', LocalPath='" + copy.getPath() + "'");
        assertTrue(rs.next());
        assertEquals("true", rs.getString("Success"));
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        // The Java literal gives the SQL path \sub\data.bin, so backslashes and a leading
        // separator must resolve to the same blob. Without LocalPath, the bytes come back in the
        // FileData column.
        rs = conn.createStatement().executeQuery("EXEC DownloadFile Path='\\sub\\data.bin'");
        assertTrue(rs.next());
        try(InputStream in = rs.getBinaryStream("FileData"))
        {
            assertArrayEquals(data, in.readAllBytes());
        }

        rs = conn.createStatement().executeQuery("EXEC UploadFile DestinationPath='up/copy.bin', LocalPath='" + copy.getPath() + "'");
        assertTrue(rs.next());
        assertEquals("true", rs.getString("Success"));
        assertArrayEquals(data, get.apply("up/copy.bin"));
        // InputData with a non-ASCII character must be stored as its UTF-8 bytes.
        rs = conn.createStatement().executeQuery("EXEC UploadFile DestinationPath='note.txt', InputData='héllo'");
        assertTrue(rs.next());
        assertEquals("héllo", new String(get.apply("note.txt"), StandardCharsets.UTF_8));
    }

    @Test
    public void listDownloadAndUploadFiles()
        throws Exception
    {
        listDownloadAndUpload("jdbc:xml:" + store(KEY) + ";URI=", "azureblob://" + name, this::put, this::get, new File(folder.getRoot(), "copy.bin"));
        // LastModified is reported in epoch seconds.
        long modified = container.getBlobClient("a.xml").getProperties().getLastModified().toEpochSecond();
        assertEquals(List.of(String.valueOf(modified)), XmlTablesTest.column(connect("", ""), "EXEC ListFiles Mask='a.xml'", "LastModified"));
    }

    @Test
    public void aDeleteThroughThePathCheckRemovesTheBlob()
        throws Exception
    {
        put("docs/a.xml", "<r/>".getBytes(StandardCharsets.UTF_8));
        put("docs/b.xml", "<r/>".getBytes(StandardCharsets.UTF_8));
        Map<String, String> values = new HashMap<String, String>();
        // Builds the settings map by splitting the connection string on ';' and then on the first
        // '='. The key's trailing '=' characters therefore stay in its value. The quotes are
        // removed because this map bypasses the connection-string parser.
        for(String setting : (store(KEY).replace("'", "") + ";URI=azureblob://" + name + "/docs/a.xml").split(";"))
            values.put(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        ConnectionSettings connection = new ConnectionSettings(new DefaultConfig(() -> values));
        // The assertions below show that running the check for READ_FILE removes the connection's
        // blob docs/a.xml and leaves docs/b.xml.
        new PathCheckTask().execute(new StorageContext(null, connection), "READ_FILE");
        assertFalse(container.getBlobClient("docs/a.xml").exists());
        assertTrue(container.getBlobClient("docs/b.xml").exists());
        // The azureblob scheme selects the blob handler. Deleting the already removed blob returns
        // false instead of throwing.
        assertFalse(Protocol.forUri("azureblob://x").createHandler(settings(), new TransferContext(OutputStream.nullOutputStream()))
            .deleteFile(new RemoteFile(name + "/docs/a.xml")));
    }

    @Test
    public void aWrongKeyAndAMissingBlobGiveTheStoresErrors()
        throws Exception
    {
        put("docs/library.xml", LIBRARY.getBytes(StandardCharsets.UTF_8));
        // Replaces the eleventh character with 'A', keeping the key's length and base64 form so it
        // still decodes but signs differently.
        String wrong = KEY.substring(0, 10) + "A" + KEY.substring(11);
        Connection conn = DriverManager.getConnection("jdbc:xml:" + store(wrong) + ";URI=azureblob://" + name + "/docs/library.xml");
        SQLException ex = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT * FROM sys_tables"));
        assertTrue(ex.getMessage(), ex.getMessage().startsWith("Azure Blob Storage refused the request for " + name + "/docs/library.xml with status 403 (AuthorizationFailure)."));

        // The path is relative to the connection's docs folder. A missing blob gives Success false
        // with an Error text rather than an exception.
        ResultSet rs = connect("/docs", "").createStatement().executeQuery("EXEC DownloadFile Path='missing.bin'");
        assertTrue(rs.next());
        assertEquals("false", rs.getString("Success"));
        assertTrue(rs.getString("Error"), rs.getString("Error").startsWith("The blob docs/missing.bin does not exist"));
        ex = assertThrows(SQLException.class, () -> connect("/docs/missing.xml", "").createStatement().executeQuery("SELECT * FROM sys_connect"));
        // The same error code as the NOT_FOUND status in folderStatusAndPagedListings.
        assertEquals(524290, ex.getErrorCode());
        ex = assertThrows(SQLException.class, () -> connect("/docs/missing.xml", "").createStatement().executeQuery("SELECT * FROM sys_tables"));
        assertTrue(ex.getMessage(), ex.getMessage().endsWith("The blob docs/missing.xml does not exist (BlobNotFound)."));
    }

    @Test
    public void folderStatusAndPagedListings()
        throws Exception
    {
        // Five one-byte blobs directly under docs/ and one empty blob in docs/sub/.
        for(int i = 0; i < 5; i++)
            put("docs/f" + i + ".xml", new byte[] {(byte) i});
        put("docs/sub/g.xml", new byte[0]);
        BlobFileHandler handler = new BlobFileHandler(settings(), new TransferContext(OutputStream.nullOutputStream()));
        // A bare container name counts as a directory.
        assertEquals(PathInfo.Kind.DIRECTORY, handler.getFileStatus(new RemoteFile(name)).kind);
        assertEquals(PathInfo.Kind.FILE, handler.getFileStatus(new RemoteFile(name + "/docs/f1.xml")).kind);
        FileStatus missing = handler.getFileStatus(new RemoteFile(name + "/docs/none.xml"));
        assertEquals(PathInfo.Kind.NOT_FOUND, missing.kind);
        assertEquals(524290, missing.error.getCode());
        // The folder's status is found by a listing of one blob a page, which the next listing keeps.
        assertEquals(PathInfo.Kind.DIRECTORY, handler.getFileStatus(new RemoteFile(name + "/docs")).kind);
        List<String> names = new ArrayList<String>();
        // Files come back in name order, followed by the subfolder, to which the test adds the "/"
        // marker.
        for(Object item : handler.listDirectory(new RemoteFile("", name + "/docs", false)))
            names.add(((FileEntry) item).getName() + (((FileEntry) item).isFile() ? "" : "/"));
        assertEquals(List.of("f0.xml", "f1.xml", "f2.xml", "f3.xml", "f4.xml", "sub/"), names);
        // Listing a path that names a blob returns no entries.
        assertEquals(0, handler.listDirectory(new RemoteFile("", name + "/docs/f1.xml", true)).size());

        BlobClient client = new BlobClient(settings());
        client.setContainer(name);
        client.setPrefix("docs/");
        client.setDelimiter("/");
        // With prefix docs/ and delimiter /, the listing holds the five blobs and the sub/ prefix
        // in pages of at most two. The assertions expect three pages. StorePrefixList makes the
        // prefixes readable as Prefix[i] after the loop.
        client.config("MaxResults=2");
        client.config("StorePrefixList=true");
        int pages = 0;
        int blobs = 0;
        // A do-while is needed because no marker exists until the first page is fetched. The loop
        // ends when getNextMarker returns null.
        do
        {
            client.listBlobs();
            pages++;
            blobs += client.getBlobCount();
        } while(client.getNextMarker() != null);
        assertEquals(3, pages);
        assertEquals(5, blobs);
        assertEquals("docs/sub/", client.config("Prefix[0]"));
    }

    @Test
    public void rangeReadsAndChunkedUploads()
        throws Exception
    {
        put("r.bin", "0123456789".getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BlobClient client = new BlobClient(settings());
        client.setContainer(name);
        client.setTarget(new TransferContext(out));
        // The range is inclusive, so offsets 2 to 5 give the four bytes "2345".
        client.setRange("2-5");
        client.downloadBlob("r.bin");
        assertEquals("2345", out.toString(StandardCharsets.US_ASCII));

        // 2.5 MiB, or 2621440 bytes. With ChunkSize 1 it is committed as three blocks, as 1 MiB
        // chunks would give (1 + 1 + 0.5).
        byte[] data = new byte[5 * 1024 * 1024 / 2];
        for(int i = 0; i < data.length; i++)
            data[i] = (byte) (i % 251);
        Settings settings = settings();
        settings.set("ChunkSize", "1");
        BlobFileHandler handler = new BlobFileHandler(settings, new TransferContext(OutputStream.nullOutputStream()));
        handler.writeFile(new RemoteFile(name + "/big.bin"), new java.io.ByteArrayInputStream(data));
        assertArrayEquals(data, get("big.bin"));
        assertEquals(3, container.getBlobClient("big.bin").getBlockBlobClient().listBlocks(BlockListType.COMMITTED).getCommittedBlocks().size());
        // With ChunkSize -1 the stream goes up in one request, which replaces the blob and leaves
        // no committed block list.
        settings.set("ChunkSize", "-1");
        handler.writeFile(new RemoteFile(name + "/big.bin"), new java.io.ByteArrayInputStream(data, 0, 100));
        assertEquals(100, get("big.bin").length);
        assertEquals(0, container.getBlobClient("big.bin").getBlockBlobClient().listBlocks(BlockListType.COMMITTED).getCommittedBlocks().size());
    }

    @Test
    public void anInterruptedDownloadResumesWhereItStopped()
        throws Exception
    {
        byte[] data = new byte[400000];
        for(int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7 + i / 1000);
        put("big.bin", data);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // A one-element array, so the anonymous stream can read and the test can reset the
        // remaining byte budget. A write larger than the budget throws before copying anything, so
        // received holds only whole writes.
        long[] allowed = {20000};
        OutputStream failing = new OutputStream()
        {
            @Override
            public void write(int b)
                throws IOException
            {
                // Single bytes go through the same budget check.
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len)
                throws IOException
            {
                if(len > allowed[0])
                    throw new IOException("The line broke.");
                allowed[0] -= len;
                received.write(b, off, len);
            }
        };
        BlobFileHandler handler = new BlobFileHandler(settings(), new TransferContext(failing));
        RemoteFile file = new RemoteFile(name + "/big.bin");
        // On this handler, createDirectory streams the blob into the transfer context's output, as
        // received shows. It fails once the budget runs out.
        assertThrows(QueryException.class, () -> handler.createDirectory(file));
        int first = received.size();
        assertTrue(first > 0 && first < data.length);
        allowed[0] = 30000;
        // The second attempt must add bytes after the first without finishing the blob.
        assertThrows(QueryException.class, () -> handler.createDirectory(file));
        assertTrue(received.size() > first && received.size() < data.length);
        allowed[0] = Long.MAX_VALUE;
        handler.createDirectory(file);
        // The exact match shows that each retry resumed at the first byte not yet written,
        // repeating and skipping none.
        assertArrayEquals(data, received.toByteArray());
    }
}
