/*
 * Stand-in for AWS IAM Roles Anywhere's CreateSession (POST https://rolesanywhere.<region>.
 * amazonaws.com/sessions), reached through the driver's RolesAnywhereEndpointOverride setting; it
 * takes itself for that host, as the real service does. It checks the request as the service does:
 * an X-Amz-Date of the form 20240131T120000Z within five minutes of now, an X-Amz-X509 certificate
 * issued by its trust anchor whose serial number (in decimal) is the Credential of the
 * AWS4-X509-RSA-SHA256 (or -ECDSA-) Authorization, whose Signature is the certificate key's over
 * the string to sign of the canonical request, and a payload naming the trust anchor, profile and
 * role. It answers with the keys it hands out and a new session token, expiring durationSeconds
 * ahead. For tests and tries only.
 */
package aws;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RolesAnywhereEndpoint extends StandIn
{
    private static final Pattern AUTHORIZATION = Pattern.compile("AWS4-X509-(RSA|ECDSA)-SHA256 Credential=(\\d+)/(\\d{8})/([^/]+)/rolesanywhere/aws4_request, SignedHeaders=([^,]+), Signature=([0-9a-f]+)");

    private final X509Certificate trustAnchor;

    public RolesAnywhereEndpoint(String accessKey, String secretKey, X509Certificate trustAnchor)
        throws Exception
    {
        super(accessKey, secretKey);
        this.trustAnchor = trustAnchor;
    }

    @Override
    protected void handle(HttpExchange exchange, String body)
        throws Exception
    {
        String refusal = check(exchange, body);
        if(refusal != null)
        {
            answer(exchange, 403, "application/json", "{\"message\":\"" + refusal + "\"}");
            return;
        }
        JsonNode request = json(body);
        answer(exchange, 201, "application/json", "{\"credentialSet\":[{\"assumedRoleUser\":{\"arn\":\"" + request.path("roleArn").asText() + "/session\"},\"credentials\":{\"accessKeyId\":\""
            + accessKey + "\",\"secretAccessKey\":\"" + secretKey + "\",\"sessionToken\":\"" + token() + "\",\"expiration\":\"" + expiry(request.path("durationSeconds").asLong(3600))
            + "\"},\"roleArn\":\"" + request.path("roleArn").asText() + "\"}],\"subjectArn\":\"" + request.path("trustAnchorArn").asText() + "/subject\"}");
    }

    private String check(HttpExchange exchange, String body)
        throws Exception
    {
        Matcher auth = AUTHORIZATION.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        String date = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Date"));
        if(!auth.matches() || !exchange.getRequestURI().getPath().equals("/sessions"))
            return "The request is not a signed CreateSession request.";
        if(!date.matches("\\d{8}T\\d{6}Z") || Math.abs(Instant.from(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssX").withZone(ZoneOffset.UTC).parse(date)).getEpochSecond()
            - Instant.now().getEpochSecond()) > 300)
            return "X-Amz-Date " + date + " is not a time of the form 20240131T120000Z near now.";
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
            new ByteArrayInputStream(Base64.getDecoder().decode(String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-X509")))));
        try
        {
            // Only the anchor's signature on the certificate is checked. Its validity dates are
            // not, but the service refuses an expired certificate.
            certificate.verify(trustAnchor.getPublicKey());
        }
        catch(Exception ex)
        {
            return "The certificate is not issued by the trust anchor.";
        }
        if(!certificate.getSerialNumber().toString().equals(auth.group(2)))
            return "The Credential is not the certificate's serial number.";
        StringBuilder canonical = new StringBuilder("POST\n/sessions\n\n");
        for(String name : auth.group(5).split(";"))
            canonical.append(name).append(':').append(name.equals("host") ? "rolesanywhere." + auth.group(4) + ".amazonaws.com" : exchange.getRequestHeaders().getFirst(name)).append('\n');
        canonical.append('\n').append(auth.group(5)).append('\n').append(sha256(body.getBytes(StandardCharsets.UTF_8)));
        String toSign = "AWS4-X509-" + auth.group(1) + "-SHA256\n" + date + "\n" + auth.group(3) + "/" + auth.group(4) + "/rolesanywhere/aws4_request\n"
            + sha256(canonical.toString().getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256with" + auth.group(1));
        signature.initVerify(certificate.getPublicKey());
        signature.update(toSign.getBytes(StandardCharsets.UTF_8));
        if(!auth.group(5).contains("x-amz-x509") || !signature.verify(HexFormat.of().parseHex(auth.group(6))))
            return "The signature does not match.";
        JsonNode request = json(body);
        if(!request.hasNonNull("trustAnchorArn") || !request.hasNonNull("profileArn") || !request.hasNonNull("roleArn"))
            return "The trust anchor, profile and role must be named.";
        return null;
    }
}
