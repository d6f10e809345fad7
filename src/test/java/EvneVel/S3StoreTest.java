/*
 * Runs the driver's Amazon S3 storage against an s3proxy server in this JVM, backed by a jclouds
 * transient blob store, and compares it with the AWS SDK client s3, which puts and reads objects
 * directly. The proxy and SDK client are shared by the class, started once in startProxy and
 * closed in stopProxy, while createBucket gives each test a fresh random bucket so tests never see
 * each other's objects. store, connect, options and settings build the same key-value settings as
 * a driver URL, a Settings or a StorageSettings, so one test can reach the store through JDBC and
 * through the storage classes. The tests cover document queries, file transfers, deletes, errors,
 * listing and paging, the storage-class filter, range reads and multipart uploads.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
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
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.checksums.RequestChecksumCalculation;
import software.amazon.awssdk.core.checksums.ResponseChecksumValidation;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.model.StorageClass;

/**
 * The jobs of local files against Amazon S3, on s3proxy (a transient store) started in this JVM
 * on 127.0.0.1, and the storage rules of S3Storage and S3Client.
 */
public class S3StoreTest
{
    /**
     * The proxy accepts only this key pair, so any other secret key is answered with 403.
     */
    static final String ACCESS_KEY = "access";
    static final String SECRET_KEY = "secret-key";
    /**
     * Shared with BlobStoreTest, so the same library document and row helpers apply.
     */
    static final String LIBRARY = BlobStoreTest.LIBRARY;

    static S3Proxy proxy;
    static String endpoint;
    static software.amazon.awssdk.services.s3.S3Client s3;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String bucket;

    @BeforeClass
    public static void startProxy()
        throws Exception
    {
        // transient is the jclouds in-memory provider; its identity and credential are unrelated
        // to the S3 keys.
        BlobStoreContext context = ContextBuilder.newBuilder("transient").credentials("identity", "credential").build(BlobStoreContext.class);
        // Port 0 lets the system pick a free port, read back with getPort; both AWS signature
        // versions are accepted.
        proxy = S3Proxy.builder().blobStore(context.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
            .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY).build();
        proxy.start();
        // Polls the state up to 100 times, 50 ms apart, about five seconds, and goes on regardless
        // after that.
        for(int i = 0; i < 100 && !proxy.getState().equals("STARTED"); i++)
            Thread.sleep(50);
        endpoint = "http://127.0.0.1:" + proxy.getPort();
        // Path-style addressing keeps the bucket in the path, since the proxy is reached by host
        // and port rather than by bucket host names; checksums are only computed and checked when
        // required.
        s3 = software.amazon.awssdk.services.s3.S3Client.builder().region(Region.US_EAST_1).endpointOverride(URI.create(endpoint)).forcePathStyle(true)
            .requestChecksumCalculation(RequestChecksumCalculation.WHEN_REQUIRED).responseChecksumValidation(ResponseChecksumValidation.WHEN_REQUIRED)
            .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(ACCESS_KEY, SECRET_KEY))).build();
    }

    @AfterClass
    public static void stopProxy()
        throws Exception
    {
        s3.close();
        proxy.stop();
    }

    @Before
    public void createBucket()
    {
        // Bucket names must be lowercase; b followed by 20 hex digits of a random UUID, 21
        // characters, fits and keeps buckets apart per test.
        bucket = "b" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        s3.createBucket(r -> r.bucket(bucket));
    }

    private void put(String key, byte[] data)
    {
        s3.putObject(r -> r.bucket(bucket).key(key), RequestBody.fromBytes(data));
    }

    private byte[] get(String key)
    {
        return s3.getObjectAsBytes(r -> r.bucket(bucket).key(key)).asByteArray();
    }

    private String store(String secretKey)
    {
        // The settings every route to the store shares; the secret key is a parameter so a wrong
        // one can be tried.
        return "ConnectionType=Amazon S3;AccessKey=" + ACCESS_KEY + ";SecretKey=" + secretKey + ";StorageBaseURL=" + endpoint;
    }

    private Connection connect(String uri, String more)
        throws SQLException
    {
        return DriverManager.getConnection("jdbc:xml:" + store(SECRET_KEY) + ";URI=s3://" + bucket + uri + more);
    }

    private Settings options(String more)
    {
        Settings settings = new Settings();
        // Each setting is split at its first equals sign into name and value.
        for(String setting : (store(SECRET_KEY) + ";URI=s3://" + bucket + more).split(";"))
            settings.set(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        return settings;
    }

    private StorageSettings settings(String more)
    {
        return new StorageSettings(options(more));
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
            Connection object = connect("/docs/library.xml", ";DataModel=" + model);
            // For both data models the store must give the same tables and rows as the local copy
            // of the document.
            assertEquals(BlobStoreTest.rows(file, "SELECT * FROM sys_tables"), BlobStoreTest.rows(object, "SELECT * FROM sys_tables"));
            assertEquals(BlobStoreTest.rows(file, "SELECT * FROM book"), BlobStoreTest.rows(object, "SELECT * FROM book"));
            assertEquals(3, BlobStoreTest.rows(object, "SELECT * FROM book").size());
        }
        // sys_connect gives no row when the connection test passes; a failing test throws instead.
        assertFalse(connect("/docs/library.xml", "").createStatement().executeQuery("SELECT * FROM sys_connect").next());
        // With LIST_FILES, the folder docs passes the test, though it has no object of its own.
        assertFalse(connect("/docs", ";TestConnectionBehavior=LIST_FILES").createStatement().executeQuery("SELECT * FROM sys_connect").next());
        // A folder that holds only folders is found by the prefixes of its listing.
        put("shelf/docs/library.xml", LIBRARY.getBytes(StandardCharsets.UTF_8));
        assertFalse(connect("/shelf", ";TestConnectionBehavior=LIST_FILES").createStatement().executeQuery("SELECT * FROM sys_connect").next());
    }

    @Test
    public void listDownloadAndUploadFiles()
        throws Exception
    {
        // The shared routine gets put and get through the SDK, so the driver's transfers are
        // checked against the store directly.
        BlobStoreTest.listDownloadAndUpload("jdbc:xml:" + store(SECRET_KEY) + ";URI=", "s3://" + bucket, this::put, this::get, new File(folder.getRoot(), "copy.bin"));
        // The uploaded note.txt must carry the text/plain content type.
        assertEquals("text/plain", s3.headObject(r -> r.bucket(bucket).key("note.txt")).contentType());

        // Above the chunk size (5 MB unless set) the upload goes in parts.
        byte[] big = new byte[5 * 1024 * 1024 + 300000];
        // A repeating pattern makes a misplaced part show up in the byte comparison.
        for(int i = 0; i < big.length; i++)
            big[i] = (byte) (i % 253);
        File source = folder.newFile("big.bin");
        Files.write(source.toPath(), big);
        ResultSet rs = connect("", "").createStatement().executeQuery("EXEC UploadFile DestinationPath='big.bin', LocalPath='" + source.getPath() + "'");
        assertTrue(rs.next());
        assertEquals("true", rs.getString("Success"));
        assertArrayEquals(big, get("big.bin"));
        // A multipart ETag ends with a dash and the part count; 5 MB plus 300000 bytes gives two
        // parts.
        assertTrue(s3.headObject(r -> r.bucket(bucket).key("big.bin")).eTag().endsWith("-2\""));
    }

    @Test
    public void aDeleteThroughThePathCheckRemovesTheObject()
        throws Exception
    {
        put("docs/a.xml", "<r/>".getBytes(StandardCharsets.UTF_8));
        put("docs/b.xml", "<r/>".getBytes(StandardCharsets.UTF_8));
        Map<String, String> values = new HashMap<String, String>();
        for(String setting : (store(SECRET_KEY) + ";URI=s3://" + bucket + "/docs/a.xml").split(";"))
            values.put(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        // The same key-value pairs feed a ConnectionSettings directly, read by DefaultConfig
        // through the supplier.
        ConnectionSettings connection = new ConnectionSettings(new DefaultConfig(() -> values));
        // Running the path check with READ_FILE against a.xml must delete that object and leave
        // b.xml.
        new PathCheckTask().execute(new StorageContext(null, connection), "READ_FILE");
        assertThrows(NoSuchKeyException.class, () -> get("docs/a.xml"));
        // b.xml still holds its four bytes.
        assertEquals(4, get("docs/b.xml").length);
    }

    @Test
    public void aWrongKeyAndAMissingObjectGiveTheStoresErrors()
        throws Exception
    {
        put("docs/library.xml", LIBRARY.getBytes(StandardCharsets.UTF_8));
        Connection wrong = DriverManager.getConnection("jdbc:xml:" + store("wrong") + ";URI=s3://" + bucket + "/docs/library.xml");
        // With the wrong secret, the proxy's 403 Forbidden appears in the SQL error.
        SQLException ex = assertThrows(SQLException.class, () -> wrong.createStatement().executeQuery("SELECT * FROM sys_tables"));
        assertTrue(ex.getMessage(), ex.getMessage().contains("Forbidden (403 Forbidden)"));
        // Querying a table fails too, not only sys_tables.
        assertThrows(SQLException.class, () -> wrong.createStatement().executeQuery("SELECT * FROM book"));

        // DownloadFile reports a missing object as a row with Success false and an error text,
        // rather than throwing.
        ResultSet rs = connect("/docs", "").createStatement().executeQuery("EXEC DownloadFile Path='missing.bin'");
        assertTrue(rs.next());
        assertEquals("false", rs.getString("Success"));
        assertEquals("The file or folder docs/missing.bin does not exist.", rs.getString("Error"));
        // A missing document and, below, a missing bucket both fail the connection test with the
        // same error code.
        ex = assertThrows(SQLException.class, () -> connect("/docs/missing.xml", "").createStatement().executeQuery("SELECT * FROM sys_connect"));
        assertEquals(524290, ex.getErrorCode());
        ex = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:xml:" + store(SECRET_KEY) + ";URI=s3://nobucket" + bucket + "/a.xml")
            .createStatement().executeQuery("SELECT * FROM sys_connect"));
        assertEquals(524290, ex.getErrorCode());
        // The message names the bucket that was not found.
        assertTrue(ex.getMessage(), ex.getMessage().contains("nobucket"));

        // A connection type the driver has no store for is refused while connecting, and the
        // message names the type.
        ex = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:xml:ConnectionType=Google Drive;URI=/a.xml"));
        assertTrue(ex.getMessage(), ex.getMessage().contains("Google Drive"));
    }

    @Test
    public void aConnectionTypeThatIsSetChoosesTheStore()
        throws Exception
    {
        put("docs/library.xml", LIBRARY.getBytes(StandardCharsets.UTF_8));
        assertEquals(3, BlobStoreTest.rows(DriverManager.getConnection("jdbc:xml:" + store(SECRET_KEY) + ";URI=" + bucket + "/docs/library.xml"), "SELECT * FROM book").size());
        SQLException ex = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:xml:" + store(SECRET_KEY).replace("Amazon S3", "Local") + ";URI=s3://" + bucket + "/docs/library.xml")
            .createStatement().executeQuery("SELECT * FROM sys_connect"));
        assertTrue(ex.getMessage(), ex.getMessage().contains(new File("s3:/" + bucket + "/docs/library.xml").getAbsolutePath() + " does not exist."));
    }

    @Test
    public void folderStatusPagingAndTheStorageClassFilter()
        throws Exception
    {
        // Five one-byte files, a file in a subfolder, an empty folder marker and one STANDARD_IA
        // object cover the listing and filter cases.
        for(int i = 0; i < 5; i++)
            put("docs/f" + i + ".xml", new byte[] {(byte) i});
        put("docs/sub/g.xml", new byte[0]);
        put("empty/", new byte[0]);
        s3.putObject(r -> r.bucket(bucket).key("docs/cold.xml").storageClass(StorageClass.STANDARD_IA), RequestBody.fromBytes(new byte[1]));
        S3Storage storage = new S3Storage(settings(""), null);
        // The empty key is the bucket root and counts as a directory.
        assertEquals(PathInfo.Kind.DIRECTORY, storage.getStatus(new StorageNode("", "", "", false)).kind);
        assertEquals(PathInfo.Kind.FILE, storage.getStatus(new StorageNode("", "docs/f1.xml", "f1.xml", true)).kind);
        // A key ending in a slash is a folder marker, also a directory.
        assertEquals(PathInfo.Kind.DIRECTORY, storage.getStatus(new StorageNode("", "empty/", "empty", false)).kind);
        NodeStatus missing = storage.getStatus(new StorageNode("", "docs/none.xml", "none.xml", true));
        assertEquals(PathInfo.Kind.NOT_FOUND, missing.kind);
        // A missing key carries the same error code the connection tests gave.
        assertEquals(524290, missing.error.getCode());
        // A folder with no object of its own is found by a listing of one key, after which the
        // listing of the folder still gives all its files, page by page.
        assertEquals(PathInfo.Kind.DIRECTORY, storage.getStatus(new StorageNode("", "docs", "docs", false)).kind);
        List<String> names = new ArrayList<String>();
        for(Object item : storage.listChildren(new StorageNode("", "docs", "docs", false)))
            names.add(((FileEntry) item).getName() + (((FileEntry) item).isFile() ? "" : "/"));
        // Names come in key order, and sub is a common prefix rather than a file, so it gets the
        // slash.
        assertEquals(List.of("cold.xml", "f0.xml", "f1.xml", "f2.xml", "f3.xml", "f4.xml", "sub/"), names);

        S3Client client = new S3Client(settings(""), false);
        client.setPrefix("docs/");
        client.setDelimiter("/");
        // MaxObjects=2 holds each listing page to two entries, and StorePrefixList keeps the
        // common prefixes readable as Prefix[n].
        client.config("MaxObjects=2");
        client.config("StorePrefixList=true");
        int pages = 0;
        int objects = 0;
        // Each round lists the page after the last one's marker, until the marker is null.
        do
        {
            client.listObjects();
            pages++;
            objects += client.getObjectCount();
        } while(client.getNextMarker() != null);
        // Six files and the sub/ prefix are seven entries, so four pages of at most two, while
        // getObjectCount counts only the six files.
        assertEquals(4, pages);
        assertEquals(6, objects);
        assertEquals("docs/sub/", client.config("Prefix[0]"));

        names.clear();
        // standard_ia, despite its case, matches the STANDARD_IA class of cold.xml, which drops
        // out of the listing; the space before GLACIER does not stop the match.
        for(Object item : new S3Storage(settings(";ExcludeStorageClasses=standard_ia, GLACIER"), null).listChildren(new StorageNode("", "docs/", "docs", false)))
            names.add(((FileEntry) item).getName());
        assertEquals(List.of("f0.xml", "f1.xml", "f2.xml", "f3.xml", "f4.xml", "sub"), names);
    }

    @Test
    public void rangeReadsTheTransferLimitAndChunkedUploads()
        throws Exception
    {
        put("r.bin", "0123456789".getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Range=2-5 includes both ends, so offsets 2 through 5 give the text 2345.
        FileHandler handler = Protocol.forUri("s3://" + bucket).createHandler(options(";Range=2-5"), new TransferContext(out));
        handler.createDirectory(new RemoteFile(bucket + "/r.bin"));
        assertEquals("2345", out.toString(StandardCharsets.US_ASCII));
        S3Client client = new S3Client(settings(""), false);
        // The 10-byte object exceeds a 5-byte limit, so getObject refuses it with this message.
        client.config("TransferredDataLimit=5");
        ClientException ex = assertThrows(ClientException.class, () -> client.getObject("r.bin"));
        assertEquals("The object r.bin is larger than the transfer limit of 5 bytes.", ex.getMessage());

        // 11 MB in 5 MB chunks gives three parts, seen in the ETag suffix -3.
        byte[] data = new byte[11 * 1024 * 1024];
        for(int i = 0; i < data.length; i++)
            data[i] = (byte) (i % 251);
        // ChunkSize counts megabytes here: 5 makes 5 MB parts.
        FileHandler writer = Protocol.forUri("s3://" + bucket).createHandler(options(";ChunkSize=5"), new TransferContext(OutputStream.nullOutputStream()));
        writer.writeFile(new RemoteFile(bucket + "/big.bin"), new ByteArrayInputStream(data));
        assertArrayEquals(data, get("big.bin"));
        assertTrue(s3.headObject(r -> r.bucket(bucket).key("big.bin")).eTag().endsWith("-3\""));
        // With ChunkSize=-1, a 100-byte write replaces big.bin with a single-part object, whose
        // ETag has no dash.
        writer = Protocol.forUri("s3://" + bucket).createHandler(options(";ChunkSize=-1"), new TransferContext(OutputStream.nullOutputStream()));
        writer.writeFile(new RemoteFile(bucket + "/big.bin"), new ByteArrayInputStream(data, 0, 100));
        assertEquals(100, get("big.bin").length);
        assertFalse(s3.headObject(r -> r.bucket(bucket).key("big.bin")).eTag().contains("-"));
    }
}
