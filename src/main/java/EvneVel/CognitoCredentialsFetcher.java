package EvneVel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The temporary keys of an Amazon Cognito identity pool (AWSIdentityPoolId) for a user of its user
 * pool (AWSUserPoolId; app client AWSUserPoolClientAppId, with its secret
 * AWSUserPoolClientAppSecret when it has one): the user signs in with User and Password, sent as
 * they are (AuthScheme AwsCognitoBasic) or proved by SRP (AwsCognitoSrp), and the ID token the user
 * pool gives is exchanged for the identity's keys. The services are those of AWSCognitoRegion
 * (else AWSRegion); the expiry is in seconds since 1970 (UNIX).
 */
public class CognitoCredentialsFetcher extends CredentialProvider
{
    /**
     * The SRP group of Cognito: the 3072-bit prime of RFC 3526, and 2.
     */
    private static final BigInteger N = new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437"
        + "4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF05"
        + "98DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
        + "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AAAC42DAD33170D04507A33"
        + "A85521ABDF1CBA64ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7ABF5AE8CDB0933D71E8C94E04A25619DCEE3D2261AD2EE6BF12FFA06D98A0864"
        + "D87602733EC86A64521F2B18177B200CBBE117577A615D6C770988C0BAD946E208E24FA074E5AB3143DB5BFCE0FD108E4B82D120A93AD2CAFFFFFFFFFFFFFFFF", 16);
    private static final BigInteger G = BigInteger.TWO;

    private final ConnectionSettings settings;

    public CognitoCredentialsFetcher(ConnectionSettings settings)
    {
        this.settings = settings;
    }

    public void fetch() throws QueryException
    {
        PropertyBag props = new PropertyBag();
        ConfigParser.populateProperties(props, settings.getConnectionInfo());
        fetch(settings.getConnectionInfo(), props);
    }

    @Override
    public void authenticate(ProviderContext context, PropertyMap map) throws QueryException
    {
        String region = AwsRegions.getRegion(StringUtil.defaultIfEmpty(settings.get("AWSCognitoRegion"), settings.get("AWSRegion")));
        String idToken = signIn(context, map, "https://cognito-idp." + AwsRegions.getDomain(region) + "/");
        if(idToken == null)
            return;
        String identity = "https://cognito-identity." + AwsRegions.getDomain(region) + "/";
        ObjectNode request = json();
        request.put("IdentityPoolId", settings.get("AWSIdentityPoolId"));
        request.putObject("Logins").put("cognito-idp." + AwsRegions.getDomain(region) + "/" + settings.get("AWSUserPoolId"), idToken);
        String identityId = call(context, map, identity, "AWSCognitoIdentityService.GetId", request, false).path("IdentityId").asText();
        request.remove("IdentityPoolId");
        request.put("IdentityId", identityId);
        call(context, map, identity, "AWSCognitoIdentityService.GetCredentialsForIdentity", request, true);
        expiration = expiration == null ? null : String.valueOf((long) Double.parseDouble(expiration));
    }

    /**
     * The user pool's ID token for the user; null when the pool refuses the sign-in, which is
     * logged.
     */
    private String signIn(ProviderContext context, PropertyMap map, String url) throws QueryException
    {
        String user = settings.get("User");
        String password = StringUtil.defaultIfEmpty(settings.get("Password"), "");
        String clientId = settings.get("AWSUserPoolClientAppId");
        boolean srp = StringUtil.equalsIgnoreCase(settings.get("AuthScheme"), "AwsCognitoSrp");
        BigInteger a = new BigInteger(256, new SecureRandom());
        BigInteger bigA = G.modPow(a, N);
        ObjectNode request = json();
        request.put("AuthFlow", srp ? "USER_SRP_AUTH" : "USER_PASSWORD_AUTH");
        request.put("ClientId", clientId);
        ObjectNode parameters = request.putObject("AuthParameters");
        parameters.put("USERNAME", user);
        parameters.put(srp ? "SRP_A" : "PASSWORD", srp ? bigA.toString(16) : password);
        if(!StringUtil.isEmpty(settings.get("AWSUserPoolClientAppSecret")))
            parameters.put("SECRET_HASH", secretHash(user, clientId));
        try
        {
            JsonNode answer = call(context, map, url, "AWSCognitoIdentityProviderService.InitiateAuth", request, false);
            if(srp)
            {
                JsonNode challenge = answer.path("ChallengeParameters");
                String userId = challenge.path("USER_ID_FOR_SRP").asText();
                String pool = settings.get("AWSUserPoolId").substring(settings.get("AWSUserPoolId").indexOf('_') + 1);
                BigInteger bigB = new BigInteger(challenge.path("SRP_B").asText(), 16);
                BigInteger u = new BigInteger(1, sha256(bigA.toByteArray(), bigB.toByteArray()));
                BigInteger x = new BigInteger(1, sha256(new BigInteger(challenge.path("SALT").asText(), 16).toByteArray(), sha256((pool + userId + ":" + password).getBytes(StandardCharsets.UTF_8))));
                BigInteger k = new BigInteger(1, sha256(N.toByteArray(), G.toByteArray()));
                BigInteger s = bigB.subtract(k.multiply(G.modPow(x, N))).mod(N).modPow(a.add(u.multiply(x)), N);
                byte[] key = java.util.Arrays.copyOf(hmac(hmac(u.toByteArray(), s.toByteArray()), "Caldera Derived Key\u0001".getBytes(StandardCharsets.UTF_8)), 16);
                String timestamp = DateTimeFormatter.ofPattern("EEE MMM d HH:mm:ss 'UTC' yyyy", Locale.US).format(ZonedDateTime.now(ZoneOffset.UTC));
                byte[] block = Base64.getDecoder().decode(challenge.path("SECRET_BLOCK").asText());
                byte[] claim = (pool + userId).getBytes(StandardCharsets.UTF_8);
                claim = java.util.Arrays.copyOf(claim, claim.length + block.length);
                System.arraycopy(block, 0, claim, claim.length - block.length, block.length);
                request = json();
                request.put("ChallengeName", "PASSWORD_VERIFIER");
                request.put("ClientId", clientId);
                parameters = request.putObject("ChallengeResponses");
                parameters.put("USERNAME", userId);
                parameters.put("PASSWORD_CLAIM_SECRET_BLOCK", challenge.path("SECRET_BLOCK").asText());
                parameters.put("TIMESTAMP", timestamp);
                parameters.put("PASSWORD_CLAIM_SIGNATURE", Base64.getEncoder().encodeToString(hmac(key, claim, timestamp.getBytes(StandardCharsets.UTF_8))));
                if(!StringUtil.isEmpty(settings.get("AWSUserPoolClientAppSecret")))
                    parameters.put("SECRET_HASH", secretHash(userId, clientId));
                answer = call(context, map, url, "AWSCognitoIdentityProviderService.RespondToAuthChallenge", request, false);
            }
            return answer.path("AuthenticationResult").path("IdToken").asText(null);
        }
        catch(ConnectorException ex)
        {
            if(ex.getCode() != 400)
                throw ex;
            settings.getLogger().log(2, "The Cognito user pool refused the sign-in.", ex);
            return null;
        }
    }

    private JsonNode call(ProviderContext context, PropertyMap map, String url, String target, ObjectNode body, boolean readCredentials) throws QueryException
    {
        HttpRequest request = new HttpRequest(map, context.getHttpClient());
        prepareRequest(request);
        request.setUrl(url);
        request.setHeader("X-Amz-Target", target);
        return JsonBuilder.read(sendRequest(request, "POST", body.toString(), "application/x-amz-json-1.1", readCredentials));
    }

    private static ObjectNode json()
    {
        return com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode();
    }

    private String secretHash(String user, String clientId)
    {
        return Base64.getEncoder().encodeToString(hmac(settings.get("AWSUserPoolClientAppSecret").getBytes(StandardCharsets.UTF_8), (user + clientId).getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] sha256(byte[]... parts)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for(byte[] part : parts)
                digest.update(part);
            return digest.digest();
        }
        catch(GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    private static byte[] hmac(byte[] key, byte[]... parts)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            for(byte[] part : parts)
                mac.update(part);
            return mac.doFinal();
        }
        catch(GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
