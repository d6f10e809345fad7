/*
 * Runs each test against a JDK HttpServer on a free loopback port. Its handler, answer, serves
 * bodies from the documents map and records every request line and its headers in the order they
 * arrive. Tests steer the handler through shared fields: headStatus replaces the status of HEAD
 * answers, requiredAuthorization turns any other Authorization header into 403, and a DELETE
 * removes the document. Connections are opened through DriverManager with jdbc:xml URLs that
 * connect builds, and the recorded requests and headers are then compared with what the driver
 * should have sent. The HTTPS test starts its own server with keys that keytool makes.
 */
package EvneVel;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of local files against documents served over HTTP by the JDK's HttpServer on
 * 127.0.0.1, and the requests HttpStorage makes: the headers and parameters it sends, its
 * Authorization headers, the status check (HEAD, then GET) and DELETE.
 */
public class HttpStoreTest
{
    /**
     * Holds the local copies, the downloaded files and the key stores of a test. JUnit deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * Maps a request path, without its query, to the bytes served for it. It is concurrent because
     * the server thread reads and removes entries while the test thread fills it.
     */
    private final Map<String, byte[]> documents = new ConcurrentHashMap<String, byte[]>();
    /**
     * Each request as its method, a space and the raw request URI with its query, in the order the
     * handler saw them.
     */
    private final Vector<String> requests = new Vector<String>();
    /**
     * One header map per recorded request, at the same index as in requests.
     */
    private final Vector<Map<String, String>> headers = new Vector<Map<String, String>>();
    /**
     * Zero leaves HEAD answers alone; any other value is returned for every HEAD that passes the
     * authorization check.
     */
    private volatile int headStatus = 0;
    /**
     * When set, a request whose Authorization header differs gets 403 even if the document exists.
     */
    private volatile String requiredAuthorization;

    @Before
    public void startServer()
        throws IOException
    {
        // Port 0 lets the system pick a free port, which base then carries, and backlog 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        base = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    private void answer(HttpExchange exchange)
        throws IOException
    {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + exchange.getRequestURI());
        // Header names are compared without regard to case, so lookups such as X-Test work
        // whatever case the client used. Only the first value of each header is kept.
        Map<String, String> received = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        exchange.getRequestHeaders().forEach((name, values) -> received.put(name, values.get(0)));
        headers.add(received);
        byte[] document = documents.get(path);
        int status = document == null ? 404 : 200;
        // The checks run in order: a wrong Authorization beats everything else, then the HEAD
        // override, then the DELETE of an existing document. A DELETE of a missing document stays
        // 404.
        if(requiredAuthorization != null && !requiredAuthorization.equals(received.get("Authorization")))
            status = 403;
        else if(method.equals("HEAD") && headStatus != 0)
            status = headStatus;
        else if(method.equals("DELETE") && document != null)
        {
            documents.remove(path);
            status = 204;
        }
        // 200 serves the document, 204 an empty body, and any other status a small XML error whose
        // text the refusal test matches.
        byte[] body = status == 200 ? document : status == 204 ? new byte[0] : ("<error><message>status " + status + "</message></error>").getBytes(StandardCharsets.UTF_8);
        // A HEAD or 204 answer is sent with length -1, which tells HttpServer that no body
        // follows.
        if(method.equals("HEAD") || status == 204)
            exchange.sendResponseHeaders(status, -1);
        else
        {
            exchange.sendResponseHeaders(status, body.length);
            try(OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Connection connect(String path, String more)
        throws SQLException
    {
        // more is appended straight after the path, so it can carry further connection properties
        // or nothing at all.
        return DriverManager.getConnection("jdbc:xml:ConnectionType=HTTP;URI=http://" + base + path + more);
    }

    @Test
    public void tablesAndRowsOfADocumentAreThoseOfTheLocalFileAndTheSettingsReachTheServer()
        throws Exception
    {
        File local = folder.newFile("library.xml");
        Files.writeString(local.toPath(), BlobStoreTest.LIBRARY);
        documents.put("/docs/library.xml", BlobStoreTest.LIBRARY.getBytes(StandardCharsets.UTF_8));
        // In both data models the HTTP document must give the same table list and rows as a local
        // file with the same content.
        for(String model : new String[] {"Relational", "Document"})
        {
            Connection file = DriverManager.getConnection("jdbc:xml:URI=" + local.getPath() + ";DataModel=" + model);
            Connection web = connect("/docs/library.xml", ";DataModel=" + model);
            assertEquals(BlobStoreTest.rows(file, "SELECT * FROM sys_tables"), BlobStoreTest.rows(web, "SELECT * FROM sys_tables"));
            assertEquals(BlobStoreTest.rows(file, "SELECT * FROM book"), BlobStoreTest.rows(web, "SELECT * FROM book"));
        }

        // Earlier traffic is cleared so that index 0 is the first request of the custom
        // connection.
        requests.clear();
        headers.clear();
        Connection custom = connect("/docs/library.xml", ";CustomHeaders='X-Test: one';CustomURLParams='a=1&b=two%20words'");
        assertEquals(3, BlobStoreTest.rows(custom, "SELECT * FROM book").size());
        // The custom URL parameters arrive on the GET exactly as given, already encoded.
        assertEquals("GET /docs/library.xml?a=1&b=two%20words", requests.get(0));
        assertEquals("one", headers.get(0).get("X-Test"));
        // A working sys_connect query returns no rows, and its status check is a HEAD that carries
        // the same parameters.
        assertFalse(custom.createStatement().executeQuery("SELECT * FROM sys_connect").next());
        assertTrue(requests.toString(), requests.contains("HEAD /docs/library.xml?a=1&b=two%20words"));
    }

    @Test
    public void theAuthSchemesSendTheirAuthorizationHeaders()
        throws Exception
    {
        documents.put("/doc.xml", "<r><x>1</x><x>2</x></r>".getBytes(StandardCharsets.UTF_8));
        connect("/doc.xml", ";AuthScheme=OAuth;OAuthAccessToken=tok").createStatement().executeQuery("SELECT * FROM sys_tables").next();
        // OAuth with only an access token sends it as a bearer token.
        assertEquals("Bearer tok", headers.lastElement().get("Authorization"));

        connect("/doc.xml", ";AccessKey=AKID;SecretKey=secret").createStatement().executeQuery("SELECT * FROM sys_tables").next();
        String signed = headers.lastElement().get("Authorization");
        // AccessKey and SecretKey with no AuthScheme give a signed header. The pattern fixes the
        // key id, an eight-digit day, the region and service, and a 64-hex-digit signature, and a
        // matching X-Amz-Date header comes with it.
        assertTrue(signed, signed.matches("AWS4-HMAC-SHA256 Credential=AKID/\\d{8}/us-east-1/s3/aws4_request, SignedHeaders=[a-z0-9;-]+, Signature=[0-9a-f]{64}"));
        assertTrue(headers.lastElement().get("X-Amz-Date").matches("\\d{8}T\\d{6}Z"));

        // The query parameter q must be covered by the OAuth 1.0 signature, so the test can
        // recompute the signature from what it knows.
        connect("/doc.xml?q=a+b", ";AuthScheme=OAuth;OAuthVersion=1.0;OAuthAccessToken=tok;OAuthAccessTokenSecret=ts;OAuthClientId=ck;OAuthClientSecret=cs")
            .createStatement().executeQuery("SELECT * FROM sys_tables").next();
        String header = headers.lastElement().get("Authorization");
        assertTrue(header, header.startsWith("OAuth oauth_consumer_key=\"ck\", "));
        Map<String, String> oauth = new TreeMap<String, String>();
        // Skips the leading "OAuth " and splits the key="value" pairs. The +2 skips the = and the
        // opening quote, length-1 drops the closing quote, and each value is percent-decoded.
        for(String part : header.substring(6).split(", "))
            oauth.put(part.substring(0, part.indexOf('=')), URLDecoder.decode(part.substring(part.indexOf('=') + 2, part.length() - 1), StandardCharsets.UTF_8));
        assertEquals("HMAC-SHA1", oauth.get("oauth_signature_method"));
        assertEquals("tok", oauth.get("oauth_token"));
        // The signature is taken out and q is put in, because the base string covers the oauth
        // parameters other than the signature together with the URL's query parameters, sorted by
        // name as the TreeMap keeps them.
        String signature = oauth.remove("oauth_signature");
        oauth.put("q", "a b");
        StringBuilder parameters = new StringBuilder();
        for(Map.Entry<String, String> p : oauth.entrySet())
            parameters.append(parameters.length() > 0 ? "&" : "").append(p.getKey()).append('=').append(p.getValue().replace(" ", "%20"));
        // The method, the URL without its query and the parameter string, the last two encoded,
        // joined by &.
        String baseString = "GET&" + StringUtil.encodeOAuth("http://" + base + "/doc.xml") + "&" + StringUtil.encodeOAuth(parameters.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is the client secret and the token secret joined by &.
        mac.init(new SecretKeySpec("cs&ts".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8))), signature);
    }

    @Test
    public void theStatusCheckSendsHeadThenGet()
        throws Exception
    {
        documents.put("/doc.xml", "<r/>".getBytes(StandardCharsets.UTF_8));
        // A 405 for HEAD makes the status check fall back to a GET.
        headStatus = 405;
        assertFalse(connect("/doc.xml", "").createStatement().executeQuery("SELECT * FROM sys_connect").next());
        // The status check, then the read of the document that the connection test makes.
        assertEquals(List.of("HEAD /doc.xml", "GET /doc.xml", "GET /doc.xml"), requests);

        requests.clear();
        // With the GET setting, the HEAD is never tried.
        assertFalse(connect("/doc.xml", ";HttpStorageUseGetRequestForNodeStatusCheck=true").createStatement().executeQuery("SELECT * FROM sys_connect").next());
        assertEquals(List.of("GET /doc.xml", "GET /doc.xml"), requests);

        requests.clear();
        headStatus = 0;
        // A missing document fails at the HEAD before any GET is sent, with the error code that
        // the test pins.
        SQLException ex = assertThrows(SQLException.class, () -> connect("/missing.xml", "").createStatement().executeQuery("SELECT * FROM sys_connect"));
        assertEquals(524290, ex.getErrorCode());
        assertEquals(List.of("HEAD /missing.xml"), requests);
    }

    @Test
    public void downloadListAndUploadWorkAsTheCodeHasThem()
        throws Exception
    {
        byte[] data = FileProceduresTest.binary();
        documents.put("/docs/library.xml", BlobStoreTest.LIBRARY.getBytes(StandardCharsets.UTF_8));
        documents.put("/docs/sub/data.bin", data);
        Connection conn = connect("/docs/library.xml", "");
        File out = new File(folder.newFolder("out"), "copy.bin");
        // Path resolves against the folder of the connection URI, so sub/data.bin reaches
        // /docs/sub/data.bin.
        ResultSet rs = conn.createStatement().executeQuery("EXEC DownloadFile Path='sub/data.bin', LocalPath='" + out.getPath() + "'");
        assertTrue(rs.next());
        assertEquals("true", rs.getString("Success"));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
        // Backslashes are read as separators, and without LocalPath the bytes come back in the
        // FileData column.
        rs = conn.createStatement().executeQuery("EXEC DownloadFile Path='\\sub\\data.bin'");
        assertTrue(rs.next());
        try(InputStream in = rs.getBinaryStream("FileData"))
        {
            assertArrayEquals(data, in.readAllBytes());
        }

        rs = conn.createStatement().executeQuery("EXEC DownloadFile Path='missing.bin'");
        assertTrue(rs.next());
        assertEquals("false", rs.getString("Success"));
        // A missing file gives a row with Success false and the error text, not an exception.
        assertEquals("The file or folder http://" + base + "/docs/missing.bin does not exist.", rs.getString("Error"));

        // HTTP lists nothing: the folder of the URI is one virtual file.
        rs = conn.createStatement().executeQuery("EXEC ListFiles");
        assertTrue(rs.next());
        assertEquals("streamedtable", rs.getString("FileName"));
        assertEquals("http://" + base + "/docs", rs.getString("URI"));
        assertFalse(rs.next());

        // The upload is refused in its result row, and the server never receives the document.
        rs = conn.createStatement().executeQuery("EXEC UploadFile DestinationPath='note.txt', InputData='x'");
        assertTrue(rs.next());
        assertEquals("false", rs.getString("Success"));
        assertEquals("The operation is not supported by this storage.", rs.getString("Error"));
        assertFalse(documents.containsKey("/docs/note.txt"));
    }

    @Test
    public void aDeleteSendsDeleteAndAWrongTokenGivesTheRefusal()
        throws Exception
    {
        documents.put("/docs/a.xml", "<r/>".getBytes(StandardCharsets.UTF_8));
        Map<String, String> values = new HashMap<String, String>();
        values.put("URI", "http://" + base + "/docs/a.xml");
        // The settings come from a map that holds only the URI. No JDBC connection is involved.
        StorageContext context = new StorageContext(null, new ConnectionSettings(new DefaultConfig(() -> values)));
        // delete gets a host-and-path address without a scheme and sends DELETE to it. The handler
        // removes the document and answers 204.
        context.delete("", "a.xml", base + "/docs/a.xml");
        assertFalse(documents.containsKey("/docs/a.xml"));
        assertEquals("DELETE /docs/a.xml", requests.lastElement());
        // A second delete of the now missing document gets 404 and raises QueryException.
        assertThrows(QueryException.class, () -> context.delete("", "a.xml", base + "/docs/a.xml"));

        documents.put("/doc.xml", "<r><x>1</x></r>".getBytes(StandardCharsets.UTF_8));
        requiredAuthorization = "Bearer good";
        // With the right token the connection test passes and returns no rows.
        assertFalse(connect("/doc.xml", ";AuthScheme=OAuth;OAuthAccessToken=good").createStatement().executeQuery("SELECT * FROM sys_connect").next());
        Connection wrong = connect("/doc.xml", ";AuthScheme=OAuth;OAuthAccessToken=bad");
        SQLException ex = assertThrows(SQLException.class, () -> wrong.createStatement().executeQuery("SELECT * FROM sys_tables"));
        // A refused GET reports the status, the method, the URL and the body the server sent.
        assertTrue(ex.getMessage(), ex.getMessage().endsWith("The server answered 403 to GET http://" + base + "/doc.xml. <error><message>status 403</message></error>"));
        ex = assertThrows(SQLException.class, () -> wrong.createStatement().executeQuery("SELECT * FROM sys_connect"));
        // For sys_connect the HTTP status itself becomes the SQL error code.
        assertEquals(403, ex.getErrorCode());
    }

    @Test
    public void aPathCheckDeletesTheDocumentAtItsUrl()
        throws Exception
    {
        documents.put("/docs/a.xml", "<r/>".getBytes(StandardCharsets.UTF_8));
        documents.put("/docs/b.xml", "<r/>".getBytes(StandardCharsets.UTF_8));
        Map<String, String> values = new HashMap<String, String>();
        values.put("URI", "http://" + base + "/docs/a.xml");
        new PathCheckTask().execute(new StorageContext(null, new ConnectionSettings(new DefaultConfig(() -> values))), "READ_FILE");
        // The READ_FILE check looks at the document with a HEAD and then deletes it, and the other
        // document in the folder is left in place.
        assertEquals(List.of("HEAD /docs/a.xml", "DELETE /docs/a.xml"), requests);
        assertTrue(documents.containsKey("/docs/b.xml"));
    }

    /**
     * A new key and its self-signed certificate (CN=name) in a PKCS#12 store that keytool makes.
     */
    private File keyStore(String name)
        throws Exception
    {
        File store = new File(folder.getRoot(), name + ".p12");
        // keytool from the running JDK makes an RSA key valid for two days, with its error output
        // merged into standard output.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", name, "-keyalg", "RSA", "-dname", "CN=" + name,
            "-validity", "2", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit").redirectErrorStream(true).start();
        // Waits at most a minute for keytool to finish.
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS));
        return store;
    }

    private String pem(File store)
        throws Exception
    {
        KeyStore keys = KeyStore.getInstance(store, "changeit".toCharArray());
        // The first alias's certificate, Base64-encoded with MIME line breaks, between the PEM
        // markers.
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(keys.getCertificate(keys.aliases().nextElement()).getEncoded()) + "\n-----END CERTIFICATE-----\n";
    }

    @Test
    public void httpsAcceptsTheServerCertificateNamedAndShowsTheClientCertificate()
        throws Exception
    {
        File server = keyStore("server");
        File client = keyStore("client");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The server presents the server key and trusts only the client certificate, so a client
        // must send exactly that one.
        keys.init(KeyStore.getInstance(server, "changeit".toCharArray()), "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(KeyStore.getInstance(client, "changeit".toCharArray()));
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl)
        {
            @Override
            public void configure(HttpsParameters parameters)
            {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                // Makes every handshake demand a client certificate, on top of the context's
                // default parameters.
                ssl.setNeedClientAuth(true);
                parameters.setSSLParameters(ssl);
            }
        });
        https.createContext("/", this::answer);
        https.start();
        try
        {
            documents.put("/doc.xml", BlobStoreTest.LIBRARY.getBytes(StandardCharsets.UTF_8));
            File serverPem = folder.newFile("server.pem");
            Files.writeString(serverPem.toPath(), pem(server));
            String url = "jdbc:xml:ConnectionType=HTTPS;URI=https://127.0.0.1:" + https.getAddress().getPort() + "/doc.xml;SSLClientCertPassword=changeit;SSLClientCert=";
            // SSLServerCert is accepted as the path of a PEM file, as quoted PEM text, or as *.
            assertEquals(3, BlobStoreTest.rows(DriverManager.getConnection(url + client + ";SSLServerCert=" + serverPem), "SELECT * FROM book").size());
            assertEquals(3, BlobStoreTest.rows(DriverManager.getConnection(url + client + ";SSLServerCert='" + pem(server) + "'"), "SELECT * FROM book").size());
            assertEquals(3, BlobStoreTest.rows(DriverManager.getConnection(url + client + ";SSLServerCert=*"), "SELECT * FROM book").size());
            // Naming the client's certificate as the server's fails, with a message that names the
            // subject the server actually sent.
            SQLException ex = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + client + ";SSLServerCert='" + pem(client) + "'").createStatement().executeQuery("SELECT * FROM sys_connect"));
            assertTrue(ex.getMessage(), ex.getMessage().contains("The server's certificate CN=server is not the one SSLServerCert names."));
            // Presenting the server key as the client certificate fails the handshake, because the
            // server trusts only the client certificate.
            assertThrows(SQLException.class, () -> DriverManager.getConnection(url + server + ";SSLServerCert=*").createStatement().executeQuery("SELECT * FROM sys_connect"));
        }
        finally
        {
            https.stop(0);
        }
    }

    @Test
    public void anAnswerAboveTheTransferLimitIsAnError()
        throws Exception
    {
        // 300000 zero bytes, served for the transfer-limit checks.
        documents.put("/big.bin", new byte[300000]);
        HttpRequest request = new HttpRequest(new StorageSettings(new Settings()), null);
        request.setUrl("http://" + base + "/big.bin");
        // A limit equal to the body size still passes, so only a body above the limit is an error.
        request.setTransferLimit(300000);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        HttpTransfer transfer = new HttpTransfer(request);
        transfer.setListener(new TransferSink(new TransferContext(data), null));
        transfer.send("GET");
        assertEquals(300000, data.size());
        // getResponse gives the protocol and the status code.
        assertEquals("HTTP/1.1 200", transfer.getResponse());
        request.setTransferLimit(100000);
        // A fresh transfer with a lower limit fails on the same 300000-byte body.
        QueryException ex = assertThrows(QueryException.class, () -> new HttpTransfer(request).send("GET"));
        assertTrue(ex.getMessage(), ex.getMessage().endsWith("is larger than the transfer limit of 100000 bytes."));
    }
}
