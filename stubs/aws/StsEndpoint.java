/*
 * Stand-in for the AWS Security Token Service (STS, https://sts.<region>.amazonaws.com), reached
 * through the driver's STSEndpointOverride setting. It takes the Query API's form POST for
 * AssumeRole and GetSessionToken, signed with AWS Signature Version 4 by a caller whose keys it
 * knows, or with temporary keys it issued and their session token (role chaining), with the MFA
 * device's current code when a SerialNumber is given; AssumeRoleWithWebIdentity
 * with a token of a JWT's form, and AssumeRoleWithSAML with a SAML response that gives the role
 * through the provider. It answers with the keys it hands out, a new session token and the expiry
 * DurationSeconds (3600 unless given) ahead, as STS's XML; anything else gets STS's error answer.
 * For tests and tries only.
 */
package aws;

import com.sun.net.httpserver.HttpExchange;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StsEndpoint extends StandIn
{
    private static final Pattern AUTHORIZATION = Pattern.compile("AWS4-HMAC-SHA256 Credential=([^/]+)/(\\d{8})/([^/]+)/sts/aws4_request, ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");

    private final Map<String, String> callers = new HashMap<String, String>();
    private final Map<String, String> mfaCodes = new HashMap<String, String>();
    private final Set<String> sessionTokens = ConcurrentHashMap.newKeySet();

    public StsEndpoint(String accessKey, String secretKey)
        throws Exception
    {
        super(accessKey, secretKey);
    }

    /**
     * Lets the holder of the keys call AssumeRole and GetSessionToken.
     */
    public StsEndpoint caller(String accessKey, String secretKey)
    {
        callers.put(accessKey, secretKey);
        return this;
    }

    /**
     * An MFA device and the code it shows now.
     */
    public StsEndpoint mfaDevice(String serialNumber, String code)
    {
        mfaCodes.put(serialNumber, code);
        return this;
    }

    @Override
    protected void handle(HttpExchange exchange, String body)
        throws Exception
    {
        Map<String, String> form = form(body);
        String action = String.valueOf(form.get("Action"));
        String refusal = null;
        if(action.equals("AssumeRole") || action.equals("GetSessionToken"))
        {
            refusal = checkSignature(exchange, body);
            if(refusal == null && action.equals("AssumeRole") && (form.get("RoleArn") == null || form.get("RoleSessionName") == null))
                refusal = "400 ValidationError RoleArn and RoleSessionName are required.";
            if(refusal == null && form.get("SerialNumber") != null && !String.valueOf(form.get("TokenCode")).equals(mfaCodes.get(form.get("SerialNumber"))))
                refusal = "403 AccessDenied MultiFactorAuthentication failed with invalid MFA one time pass code.";
        }
        else if(action.equals("AssumeRoleWithWebIdentity"))
        {
            String[] parts = String.valueOf(form.get("WebIdentityToken")).split("\\.");
            // Only the token's form is checked. STS also checks its signature, issuer, audience
            // and expiry against the OIDC provider.
            if(form.get("RoleArn") == null || parts.length != 3 || !new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8).startsWith("{"))
                refusal = "400 InvalidIdentityToken The web identity token is not a valid JWT for a role.";
        }
        else if(action.equals("AssumeRoleWithSAML"))
        {
            if(!grants(String.valueOf(form.get("SAMLAssertion")), form.get("RoleArn"), form.get("PrincipalArn")))
                refusal = "400 InvalidIdentityToken The SAML response does not give the role through the provider.";
        }
        else
            refusal = "400 InvalidAction Could not find operation " + action + ".";
        if(refusal != null)
        {
            String[] parts = refusal.split(" ", 3);
            answer(exchange, Integer.parseInt(parts[0]), "text/xml", "<ErrorResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><Error><Type>Sender</Type><Code>" + parts[1]
                + "</Code><Message>" + parts[2] + "</Message></Error></ErrorResponse>");
            return;
        }
        // DurationSeconds is not held to STS's range, whose least is 900. A value that is not a
        // number throws, giving a 500 rather than STS's 400.
        long duration = Long.parseLong(form.getOrDefault("DurationSeconds", "3600"));
        String sessionToken = token();
        sessionTokens.add(sessionToken);
        answer(exchange, 200, "text/xml", "<" + action + "Response xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><" + action + "Result><Credentials><AccessKeyId>" + accessKey
            + "</AccessKeyId><SecretAccessKey>" + secretKey + "</SecretAccessKey><SessionToken>" + sessionToken + "</SessionToken><Expiration>" + expiry(duration)
            + "</Expiration></Credentials></" + action + "Result></" + action + "Response>");
    }

    /**
     * Null when the request's Signature Version 4 is that of a known caller's secret key, or of the
     * temporary keys sent with a session token issued here, else the refusal.
     */
    private String checkSignature(HttpExchange exchange, String body)
        throws Exception
    {
        Matcher auth = AUTHORIZATION.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        if(!auth.matches())
            return "403 MissingAuthenticationToken The request must be signed with Signature Version 4.";
        String secret = callers.get(auth.group(1));
        if(secret == null && auth.group(1).equals(accessKey) && sessionTokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Security-Token"))))
            secret = secretKey;
        if(secret == null)
            return "403 InvalidClientTokenId The security token included in the request is invalid.";
        StringBuilder canonical = new StringBuilder(exchange.getRequestMethod() + "\n" + exchange.getRequestURI().getRawPath() + "\n"
            + (exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery()) + "\n");
        for(String name : auth.group(4).split(";"))
            canonical.append(name).append(':').append(String.valueOf(exchange.getRequestHeaders().getFirst(name)).trim()).append('\n');
        canonical.append('\n').append(auth.group(4)).append('\n').append(sha256(body.getBytes(StandardCharsets.UTF_8)));
        // The date is checked neither against now nor against the scope's date, as STS does.
        String date = exchange.getRequestHeaders().getFirst("X-Amz-Date");
        String scope = auth.group(2) + "/" + auth.group(3) + "/sts/aws4_request";
        String toSign = "AWS4-HMAC-SHA256\n" + date + "\n" + scope + "\n" + sha256(canonical.toString().getBytes(StandardCharsets.UTF_8));
        byte[] key = ("AWS4" + secret).getBytes(StandardCharsets.UTF_8);
        for(String part : new String[] {auth.group(2), auth.group(3), "sts", "aws4_request"})
            key = hmac(key, part.getBytes(StandardCharsets.UTF_8));
        if(!HexFormat.of().formatHex(hmac(key, toSign.getBytes(StandardCharsets.UTF_8))).equals(auth.group(5)))
            return "403 SignatureDoesNotMatch The request signature we calculated does not match the signature you provided.";
        return null;
    }
}
