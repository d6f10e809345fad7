/*
 * Stand-in for Amazon Cognito: a user pool's sign-in (cognito-idp's InitiateAuth with
 * USER_PASSWORD_AUTH or USER_SRP_AUTH, and RespondToAuthChallenge for SRP's PASSWORD_VERIFIER) and
 * an identity pool (cognito-identity's GetId and GetCredentialsForIdentity), as their JSON APIs
 * (X-Amz-Target) take them, reached through the driver's CognitoIdpEndpointOverride and
 * CognitoIdentityEndpointOverride settings. A user it knows signs in with the right password, or
 * proves it by SRP (the 3072-bit group of RFC 3526, as the JDK gives it, and 2; the password's
 * verifier is made from a new salt at each sign-in), for the pool's app client, and gets a new ID
 * token; an identity of the identity pool with a login by an ID token it issued gets the keys it
 * hands out, a new session token and an expiry an hour ahead, in seconds since 1970. Anything else
 * gets NotAuthorizedException. For tests and tries only.
 */
package aws;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.interfaces.DHPublicKey;

public class CognitoEndpoint extends StandIn
{
    private static final BigInteger G = BigInteger.TWO;

    private final BigInteger n;
    private final String userPool;
    private final String clientId;
    private final String identityPool;
    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    private final Map<String, String> idTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, BigInteger[]> challenges = new ConcurrentHashMap<String, BigInteger[]>();
    private final Map<String, String> identities = new ConcurrentHashMap<String, String>();

    public CognitoEndpoint(String userPool, String clientId, String identityPool, String accessKey, String secretKey)
        throws Exception
    {
        super(accessKey, secretKey);
        this.userPool = userPool;
        this.clientId = clientId;
        this.identityPool = identityPool;
        KeyPairGenerator group = KeyPairGenerator.getInstance("DH");
        group.initialize(3072);
        n = ((DHPublicKey) group.generateKeyPair().getPublic()).getParams().getP();
    }

    public CognitoEndpoint user(String name, String password)
    {
        passwords.put(name, password);
        return this;
    }

    @Override
    protected void handle(HttpExchange exchange, String body)
        throws Exception
    {
        JsonNode request = json(body);
        String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
        JsonNode parameters = request.path(target.endsWith("InitiateAuth") ? "AuthParameters" : "ChallengeResponses");
        String user = parameters.path("USERNAME").asText();
        String answer = null;
        if(target.startsWith("AWSCognitoIdentityProviderService.") && !clientId.equals(request.path("ClientId").asText()))
            answer = null;
        else if(target.endsWith(".InitiateAuth") && request.path("AuthFlow").asText().equals("USER_PASSWORD_AUTH")
            && passwords.containsKey(user) && passwords.get(user).equals(parameters.path("PASSWORD").asText()))
            answer = signedIn(user);
        else if(target.endsWith(".InitiateAuth") && request.path("AuthFlow").asText().equals("USER_SRP_AUTH") && passwords.containsKey(user))
        {
            BigInteger salt = new BigInteger(128, new SecureRandom());
            BigInteger verifier = G.modPow(new BigInteger(1, sha(salt.toByteArray(), sha((pool() + user + ":" + passwords.get(user)).getBytes(StandardCharsets.UTF_8)))), n);
            BigInteger b = new BigInteger(256, new SecureRandom());
            BigInteger bigB = new BigInteger(1, sha(n.toByteArray(), G.toByteArray())).multiply(verifier).add(G.modPow(b, n)).mod(n);
            String block = token();
            challenges.put(block, new BigInteger[] {new BigInteger(parameters.path("SRP_A").asText(), 16), b, bigB, verifier});
            answer = "{\"ChallengeName\":\"PASSWORD_VERIFIER\",\"ChallengeParameters\":{\"SALT\":\"" + salt.toString(16) + "\",\"SRP_B\":\"" + bigB.toString(16) + "\",\"SECRET_BLOCK\":\""
                + Base64.getEncoder().encodeToString(block.getBytes(StandardCharsets.UTF_8)) + "\",\"USER_ID_FOR_SRP\":\"" + user + "\",\"USERNAME\":\"" + user + "\"}}";
        }
        else if(target.endsWith(".RespondToAuthChallenge") && request.path("ChallengeName").asText().equals("PASSWORD_VERIFIER"))
        {
            String block = parameters.path("PASSWORD_CLAIM_SECRET_BLOCK").asText();
            BigInteger[] srp = challenges.remove(new String(Base64.getDecoder().decode(block), StandardCharsets.UTF_8));
            if(srp != null)
            {
                BigInteger u = new BigInteger(1, sha(srp[0].toByteArray(), srp[2].toByteArray()));
                BigInteger s = srp[0].multiply(srp[3].modPow(u, n)).modPow(srp[1], n);
                byte[] key = Arrays.copyOf(hmac(hmac(u.toByteArray(), s.toByteArray()), "Caldera Derived Key\u0001".getBytes(StandardCharsets.UTF_8)), 16);
                String claim = pool() + user + new String(Base64.getDecoder().decode(block), StandardCharsets.UTF_8) + parameters.path("TIMESTAMP").asText();
                if(Base64.getEncoder().encodeToString(hmac(key, claim.getBytes(StandardCharsets.UTF_8))).equals(parameters.path("PASSWORD_CLAIM_SIGNATURE").asText()))
                    answer = signedIn(user);
            }
        }
        else if(target.equals("AWSCognitoIdentityService.GetId") && identityPool.equals(request.path("IdentityPoolId").asText()) && login(request) != null)
        {
            String identity = identityPool.substring(0, identityPool.indexOf(':') + 1) + token();
            identities.put(identity, login(request));
            answer = "{\"IdentityId\":\"" + identity + "\"}";
        }
        else if(target.equals("AWSCognitoIdentityService.GetCredentialsForIdentity") && login(request) != null && login(request).equals(identities.get(request.path("IdentityId").asText())))
            answer = "{\"IdentityId\":\"" + request.path("IdentityId").asText() + "\",\"Credentials\":{\"AccessKeyId\":\"" + accessKey + "\",\"SecretKey\":\"" + secretKey
                + "\",\"SessionToken\":\"" + token() + "\",\"Expiration\":" + (Instant.now().getEpochSecond() + 3600) + "}}";
        if(answer == null)
            answer(exchange, 400, "application/x-amz-json-1.1", "{\"__type\":\"NotAuthorizedException\",\"message\":\"Incorrect username or password.\"}");
        else
            answer(exchange, 200, "application/x-amz-json-1.1", answer);
    }

    private String pool()
    {
        return userPool.substring(userPool.indexOf('_') + 1);
    }

    private String signedIn(String user)
    {
        String idToken = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
            + Base64.getUrlEncoder().withoutPadding().encodeToString(("{\"sub\":\"" + user + "\",\"token_use\":\"id\"}").getBytes(StandardCharsets.UTF_8)) + "." + token();
        idTokens.put(idToken, user);
        return "{\"AuthenticationResult\":{\"IdToken\":\"" + idToken + "\",\"AccessToken\":\"" + token() + "\",\"ExpiresIn\":3600,\"TokenType\":\"Bearer\"}}";
    }

    /**
     * The user of the request's login by an ID token of this user pool; null when it has none.
     */
    private String login(JsonNode request)
    {
        Iterator<Map.Entry<String, JsonNode>> logins = request.path("Logins").fields();
        while(logins.hasNext())
        {
            Map.Entry<String, JsonNode> login = logins.next();
            if(login.getKey().startsWith("cognito-idp.") && login.getKey().endsWith("/" + userPool) && idTokens.containsKey(login.getValue().asText()))
                return idTokens.get(login.getValue().asText());
        }
        return null;
    }

    private static byte[] sha(byte[]... parts)
        throws Exception
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for(byte[] part : parts)
            digest.update(part);
        return digest.digest();
    }
}
