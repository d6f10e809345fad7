package EvneVel;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A CreateSession request of IAM Roles Anywhere (POST https://rolesanywhere.region.../sessions)
 * before its signature: the JSON payload (durationSeconds, profileArn, roleArn, trustAnchorArn),
 * the headers it signs (Content-Type, Host, X-Amz-Date, X-Amz-X509) and the hash of its canonical
 * request, which the string to sign ends with.
 */
public class SignedRequest
{
    private final String url;
    private final String payload;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public SignedRequest(String region, String certificate, XmlRuntime timestamp, String trustAnchorArn, String profileArn, String roleArn, int duration)
    {
        // The region maps to its domain through AwsRegions, and url and the Host header share this
        // host.
        String host = "rolesanywhere." + AwsRegions.getDomain(region);
        url = "https://" + host + "/sessions";
        ObjectNode body = JsonNodeFactory.instance.objectNode();
        body.put("durationSeconds", duration);
        body.put("profileArn", profileArn);
        body.put("roleArn", roleArn);
        body.put("trustAnchorArn", trustAnchorArn);
        // The body is fixed here, and getPayloadHash hashes exactly this string, so the request
        // must send it unchanged.
        payload = body.toString();
        headers.put("Content-Type", "application/json");
        headers.put("Host", host);
        // The Z is a literal letter in the pattern, so timestamp must already be in UTC for the
        // header to be right.
        headers.put("X-Amz-Date", timestamp.format("yyyyMMdd'T'HHmmss'Z'"));
        headers.put("X-Amz-X509", certificate);
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * Returns the map itself, so changing a header after construction changes the hash as well.
     */
    public Map<String, String> getHeaders()
    {
        return headers;
    }

    public String getPayload()
    {
        return payload;
    }

    /**
     * The hex SHA-256 of the canonical request: method, path, (empty) query, the signed headers
     * with their values, their names, and the hex SHA-256 of the payload.
     */
    public String getPayloadHash()
    {
        // SigV4 wants signed header names in lowercase and sorted, and these four already are. A
        // new header goes into both lists at its sorted place. The blank line after the path is
        // the empty query string.
        String canonical = "POST\n/sessions\n\n"
            + "content-type:" + headers.get("Content-Type") + "\nhost:" + headers.get("Host") + "\nx-amz-date:" + headers.get("X-Amz-Date") + "\nx-amz-x509:" + headers.get("X-Amz-X509") + "\n\n"
            + "content-type;host;x-amz-date;x-amz-x509\n" + sha256(payload);
        return sha256(canonical);
    }

    /**
     * The settings the request is sent with: its method.
     */
    public String getSettings()
    {
        return "POST";
    }

    private static String sha256(String text)
    {
        try
        {
            // Uses UTF-8 bytes; HexFormat.of() gives lowercase hex, as SigV4 expects.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        }
        catch(NoSuchAlgorithmException ex)
        {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(ex);
        }
    }
}
