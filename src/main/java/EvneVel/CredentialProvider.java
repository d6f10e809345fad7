package EvneVel;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A source of temporary AWS keys: fetch runs its exchange (authenticate) for a connection with the
 * settings of a bag, and leaves the access key, secret key, session token and expiry it got.
 */
public abstract class CredentialProvider
{
    protected String accessKey;
    protected String secretKey;
    protected String sessionToken;
    protected String expiration;

    /**
     * The bag serves as the map and the connection as the context; fetch adds nothing before or
     * after authenticate.
     */
    public void fetch(ConnectionInfo info, PropertyBag props) throws QueryException
    {
        authenticate(info, props);
    }

    public abstract void authenticate(ProviderContext context, PropertyMap map) throws QueryException;

    public String accessKey()
    {
        return accessKey;
    }

    public String secretKey()
    {
        return secretKey;
    }

    public String sessionToken()
    {
        return sessionToken;
    }

    public String expiration()
    {
        return expiration;
    }

    /**
     * The code of the region the map's Region names (us-east-1 when it names none).
     */
    public static String getRegion(PropertyMap map)
    {
        return AwsRegions.getRegion(map.get("Region"));
    }

    /**
     * Sets what every request of a provider carries: a cap on the size of its answer.
     */
    protected void prepareRequest(HttpRequest request)
    {
        // 1048576 bytes is 1024 × 1024, so every answer is capped at 1 MB.
        request.setTransferLimit(1048576);
    }

    /**
     * Sends the request with the method and the body (of the content type, when one is given) and
     * gives the answer. With readCredentials set, the keys are taken from the JSON answer: its own
     * AccessKeyId, SecretAccessKey (or SecretKey), SessionToken (or Token) and Expiration, or those
     * of its Credentials.
     */
    protected String sendRequest(HttpRequest request, String method, String body, String contentType, boolean readCredentials) throws QueryException
    {
        if(contentType != null)
            request.setContentType(contentType);
        RequestWrapper transfer = new RequestWrapper(request);
        transfer.setPayload(body);
        String answer = new HttpExecutor().execute(transfer, method);
        // Without readCredentials the four fields keep their earlier values; the answer is
        // returned either way.
        if(readCredentials)
        {
            JsonNode json = JsonBuilder.read(answer);
            // The keys may sit at the top level or under Credentials; Credentials wins when it is
            // present.
            JsonNode keys = json.has("Credentials") ? json.get("Credentials") : json;
            // path followed by asText(null) gives null for a missing field, so each key is
            // overwritten even when the answer lacks it.
            accessKey = keys.path("AccessKeyId").asText(null);
            // SecretAccessKey is taken over SecretKey, and SessionToken over Token.
            secretKey = keys.has("SecretAccessKey") ? keys.get("SecretAccessKey").asText() : keys.path("SecretKey").asText(null);
            sessionToken = keys.has("SessionToken") ? keys.get("SessionToken").asText() : keys.path("Token").asText(null);
            expiration = keys.path("Expiration").asText(null);
        }
        return answer;
    }
}
