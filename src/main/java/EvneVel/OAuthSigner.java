/*
 * Produces the value of an Authorization header from an OAuthClient whose fields the setters
 * filled beforehand. For version 1.0 it builds six oauth_ parameters and merges them with the
 * URL's query pairs, and with the body's pairs when the body is form-encoded. It sorts these pairs
 * and joins them into the signature base string, then signs that string with a key made from the
 * client's two secrets. Any other version skips signing.
 */
package EvneVel;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the Authorization header of a request for OAuth: for 2.0 the token after its type
 * (Bearer unless the client names another); for 1.0 the signed oauth_ parameters of RFC 5849,
 * signed with HMAC-SHA1, HMAC-SHA256 or PLAINTEXT over the method, the URL and its parameters (with
 * those of a form body).
 */
public class OAuthSigner
{
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String buildAuthorizationHeader(OAuthClient client, String method, String url) throws QueryException
    {
        // Any version other than exactly "1.0", null included, takes this path.
        if(!"1.0".equals(client.version))
            return StringUtil.defaultIfEmpty(client.tokenType, "Bearer") + " " + client.token;

        ArrayList<NameValuePair> oauth = new ArrayList<NameValuePair>();
        oauth.add(new NameValuePair("oauth_consumer_key", client.clientId));
        oauth.add(new NameValuePair("oauth_nonce", Long.toHexString(RANDOM.nextLong())));
        oauth.add(new NameValuePair("oauth_signature_method", client.signatureMethod));
        oauth.add(new NameValuePair("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        oauth.add(new NameValuePair("oauth_token", client.token));
        oauth.add(new NameValuePair("oauth_version", "1.0"));

        // A copy, so the header lists only the oauth_ pairs while the signature also covers the
        // query and form pairs.
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>(oauth);
        int query = url.indexOf('?');
        if(query >= 0)
            addParameters(parameters, url.substring(query + 1));
        if(!StringUtil.isEmpty(client.postData) && "application/x-www-form-urlencoded".equals(client.contentType))
            addParameters(parameters, client.postData);
        // Sorts by encoded name, then by encoded value, so repeated names such as a=2&a=1 come out
        // in a fixed order.
        Collections.sort(parameters, Comparator.comparing((NameValuePair p) -> StringUtil.encodeOAuth(p.getName())).thenComparing(p -> StringUtil.encodeOAuth(p.getValue())));

        StringBuilder normalized = new StringBuilder();
        for(NameValuePair p : parameters)
            normalized.append(normalized.length() > 0 ? "&" : "").append(StringUtil.encodeOAuth(p.getName())).append('=').append(StringUtil.encodeOAuth(p.getValue()));
        // The base string uses the URL without its query, since the query pairs are already in the
        // normalized parameters.
        String baseUrl = query >= 0 ? url.substring(0, query) : url;
        String baseString = method.toUpperCase() + "&" + StringUtil.encodeOAuth(baseUrl) + "&" + StringUtil.encodeOAuth(normalized.toString());
        // Each secret is encoded before joining, so a & inside a secret can't move the separator.
        String key = StringUtil.encodeOAuth(client.clientSecret) + "&" + StringUtil.encodeOAuth(client.tokenSecret);

        StringBuilder header = new StringBuilder("OAuth ");
        for(NameValuePair p : oauth)
            header.append(p.getName()).append("=\"").append(StringUtil.encodeOAuth(p.getValue())).append("\", ");
        // The signature goes in last and encoded, because HMAC output in Base64 can hold + / and
        // =.
        header.append("oauth_signature=\"").append(StringUtil.encodeOAuth(sign(client.signatureMethod, key, baseString))).append('"');
        return header.toString();
    }

    private static String sign(String signatureMethod, String key, String baseString) throws QueryException
    {
        // PLAINTEXT sends the key itself as the signature.
        if("PLAINTEXT".equalsIgnoreCase(signatureMethod))
            return key;
        // Any method name other than HMAC-SHA256, null included, falls back to HmacSHA1.
        String algorithm = "HMAC-SHA256".equalsIgnoreCase(signatureMethod) ? "HmacSHA256" : "HmacSHA1";
        try
        {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            return StringUtil.toBase64(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
        }
        catch(Exception ex)
        {
            throw ErrorFactory.wrap(ex);
        }
    }

    private static void addParameters(ArrayList<NameValuePair> parameters, String query)
    {
        for(String pair : query.split("&"))
        {
            // Skips empty pieces, such as those from "a=1&&b=2" or a trailing &.
            if(pair.isEmpty())
                continue;
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            // A piece without = becomes a name with an empty value, so "flag" gives ("flag", "").
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            parameters.add(new NameValuePair(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8)));
        }
    }
}
