/*
 * The common part of the stand-ins in this folder for AWS services and the sign-in pages before
 * them, which cannot be reached from here: an HTTP server on 127.0.0.1 (the JDK's), the reading of
 * a request's form, query and JSON, the answers, the keys a stand-in hands out (those the test's S3
 * stand-in knows, as a real account's roles give keys its buckets take), and the SAML responses
 * the sign-in pages issue and the services check. Each stand-in counts the requests it answered.
 * For tests and tries only.
 */
package aws;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class StandIn implements AutoCloseable
{
    protected static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    protected final String accessKey;
    protected final String secretKey;
    private final HttpServer server;
    private final AtomicInteger calls = new AtomicInteger();

    /**
     * A stand-in that hands out the keys.
     */
    protected StandIn(String accessKey, String secretKey)
        throws IOException
    {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            calls.incrementAndGet();
            try
            {
                handle(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            catch(Exception ex)
            {
                // Any exception, including one from input that cannot be parsed, gets a 500 with
                // its text. The AWS services answer bad input with a 4xx error.
                answer(exchange, 500, "text/plain", ex.toString());
            }
            finally
            {
                exchange.close();
            }
        });
        server.start();
    }

    protected abstract void handle(HttpExchange exchange, String body)
        throws Exception;

    /**
     * The server's base URL, such as http://127.0.0.1:40123.
     */
    public String getUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The number of requests answered so far.
     */
    public int getCalls()
    {
        return calls.get();
    }

    @Override
    public void close()
    {
        server.stop(0);
    }

    protected static void answer(HttpExchange exchange, int status, String type, String text)
        throws IOException
    {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        exchange.getResponseBody().write(data);
    }

    /**
     * The pairs of a query string or a form.
     */
    protected static Map<String, String> form(String text)
    {
        Map<String, String> values = new HashMap<String, String>();
        if(text != null)
            for(String pair : text.split("&"))
                if(pair.indexOf('=') > 0)
                    values.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        return values;
    }

    protected static JsonNode json(String text)
        throws IOException
    {
        return JSON.readTree(text.isEmpty() ? "{}" : text);
    }

    /**
     * A new random token, such as a session token.
     */
    protected static String token()
    {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * The time the seconds from now, as 2024-01-31T12:00:00Z.
     */
    protected static String expiry(long seconds)
    {
        return Instant.ofEpochSecond(Instant.now().getEpochSecond() + seconds).toString();
    }

    protected static String sha256(byte[] data)
        throws Exception
    {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    protected static byte[] hmac(byte[] key, byte[] data)
        throws Exception
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /**
     * The Base64 SAML response (samlp:Response holding a saml:Assertion) of a sign-in by the user,
     * whose AWS Role attribute gives the role through the SAML provider.
     */
    public static String samlResponse(String user, String roleArn, String principalArn)
    {
        // The response is unsigned and has no Issuer, unlike the responses the identity providers
        // issue.
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_" + token() + "\" Version=\"2.0\" IssueInstant=\"" + Instant.now() + "\">"
            + "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\"><saml:Subject><saml:NameID>" + user + "</saml:NameID></saml:Subject>"
            + "<saml:AttributeStatement><saml:Attribute Name=\"https://aws.amazon.com/SAML/Attributes/RoleSessionName\"><saml:AttributeValue>" + user
            + "</saml:AttributeValue></saml:Attribute><saml:Attribute Name=\"https://aws.amazon.com/SAML/Attributes/Role\"><saml:AttributeValue>" + roleArn + "," + principalArn
            + "</saml:AttributeValue></saml:Attribute></saml:AttributeStatement></saml:Assertion></samlp:Response>";
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Whether the Base64 SAML response holds an assertion whose AWS Role attribute gives the role
     * through the provider.
     */
    protected static boolean grants(String samlResponse, String roleArn, String principalArn)
    {
        try
        {
            String xml = new String(Base64.getDecoder().decode(samlResponse), StandardCharsets.UTF_8);
            // Only the text is looked at. STS also checks the assertion's signature against the
            // provider's metadata and its times, so an unsigned response passes here.
            return xml.contains(":Response") && xml.contains(":Assertion") && roleArn != null && principalArn != null
                && (xml.contains(">" + roleArn + "," + principalArn + "<") || xml.contains(">" + principalArn + "," + roleArn + "<"));
        }
        catch(IllegalArgumentException ex)
        {
            return false;
        }
    }
}
