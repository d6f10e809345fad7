package EvneVel;

/**
 * The OAuth state a request is signed with: the token and its secret, the client's id and secret,
 * the OAuth version, and what HttpStorage sets for the request (content type, signature method,
 * token type, form data).
 */
public class OAuthClient
{
    /**
     * OAuthSigner reads these package-private fields directly; those that create does not set stay
     * null until their setter runs.
     */
    String version;
    String token;
    String tokenSecret;
    String clientId;
    String clientSecret;
    String contentType;
    String signatureMethod;
    String tokenType;
    String postData;

    /**
     * The state of the settings: token and version, OAuthAccessTokenSecret, OAuthClientId and
     * OAuthClientSecret.
     */
    public static OAuthClient create(StorageSettings context)
    {
        OAuthClient client = new OAuthClient();
        // Version and token may come back null, while an empty or absent secret or client id falls
        // back to an empty string.
        client.version = context.get("version");
        client.token = context.get("token");
        client.tokenSecret = StringUtil.defaultIfEmpty(context.get("OAuthAccessTokenSecret"), "");
        client.clientId = StringUtil.defaultIfEmpty(context.get("OAuthClientId"), "");
        client.clientSecret = StringUtil.defaultIfEmpty(context.get("OAuthClientSecret"), "");
        return client;
    }

    /**
     * Set per request; the signer compares it exactly with the form content type.
     */
    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public void setSignatureMethod(String signatureMethod)
    {
        this.signatureMethod = signatureMethod;
    }

    public void setTokenType(String tokenType)
    {
        this.tokenType = tokenType;
    }

    public void setPostData(String postData)
    {
        this.postData = postData;
    }
}
