package EvneVel;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The operation utiladoCloudOAuth behind GetOAuthAuthorizationURL, GetOAuthAccessToken and
 * RefreshOAuthAccessToken: as its Operation input asks, it builds the authorization URL
 * (AuthorizeUrlStep, with OAuthAuthorizationURL unless authorize_url is given) or gets an access
 * token from the token URL for a code, a refresh token, the user's password or the client's
 * credentials (OAuth 2.0, RFC 6749). It also does what
 * InitiateOAuth asks of a connection under AuthScheme=OAuth; a token it gets then becomes the
 * connection's OAuthAccessToken, which HttpStorage sends.
 */
public class CloudOAuthOperation implements ScriptOperation
{
    /**
     * An input named with this prefix is sent as a form parameter named by what follows the
     * prefix.
     */
    private static final String PARAM_PREFIX = "oauthparam:";
    /**
     * This matches "name": "string" or "name": bare value (number, true, false, null). Escapes
     * stay in the groups for unescape, and nested objects are not read as such.
     */
    private static final Pattern JSON_MEMBER = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    @Override
    public void execute(OperationContext context) throws QueryException
    {
        String operation = context.getInput("Operation");
        if("GetOAuthAuthorizationURL".equalsIgnoreCase(operation))
        {
            // The attribute is set on the input item before AuthorizeUrlStep reads it.
            if(StringUtil.isEmpty(context.getInput("authorize_url")))
                context.getInputItem().setAttribute("authorize_url", context.getInput("OAuthAuthorizationURL"));
            new AuthorizeUrlStep().execute(context);
        }
        else if("GetOAuthAccessToken".equalsIgnoreCase(operation))
        {
            // This requires the context to be a ServiceConnection.
            XmlConnection owner = ((ServiceConnection) context).getContext().owner;
            PropertyBag inputs = context.getInputs();
            // The grant type is taken from grant_type first, then GrantType, then OAuthGrantType,
            // else CODE.
            String grantType = StringUtil.defaultIfEmpty(inputs.get("grant_type"), StringUtil.defaultIfEmpty(inputs.get("GrantType"), StringUtil.defaultIfEmpty(inputs.get("OAuthGrantType"), "CODE")));
            PropertyBag token = requestToken(inputs, grantType, owner.getConfiguration());
            // Unless InitiateOAuth is OFF, the token is also stored on the connection for later
            // requests.
            if(!"OFF".equalsIgnoreCase(StringUtil.defaultIfEmpty(owner.getConfiguration().get("InitiateOAuth"), "OFF")))
                store(owner, token);
            context.setOutputAttribute("OAuthAccessToken", token.get("access_token"));
            if(token.get("refresh_token") != null)
                context.setOutputAttribute("OAuthRefreshToken", token.get("refresh_token"));
            if(token.get("expires_in") != null)
                context.setOutputAttribute("ExpiresIn", token.get("expires_in"));
            context.pushItem();
        }
        else
            throw ErrorFactory.create(ErrorCategory.CORE, "Unknown Operation {0}; it is one of GetOAuthAuthorizationURL and GetOAuthAccessToken.", operation);
    }

    /**
     * What InitiateOAuth asks under AuthScheme=OAuth when the connection has no OAuthAccessToken or
     * its OAuthExpiresIn (seconds) has passed since OAuthTokenTimestamp (milliseconds): with
     * REFRESH, a new access token for OAuthRefreshToken; with GETANDREFRESH, the same, or without a
     * refresh token one by OAuthGrantType's grant (CODE, for the code in OAuthVerifier, by
     * default); OFF does nothing.
     */
    public static void initiate(XmlConnection connection) throws QueryException
    {
        Configuration config = connection.getConfiguration();
        String mode = StringUtil.defaultIfEmpty(config.get("InitiateOAuth"), "OFF");
        // The expiry test comes before the mode test, so an unknown InitiateOAuth only fails once
        // a token is needed.
        if(!"OAuth".equalsIgnoreCase(config.get("AuthScheme")) || "OFF".equalsIgnoreCase(mode) || !hasExpired(config))
            return;
        if(!"REFRESH".equalsIgnoreCase(mode) && !"GETANDREFRESH".equalsIgnoreCase(mode))
            throw ErrorFactory.create(ErrorCategory.CORE, "Unknown InitiateOAuth {0}; it is one of OFF, REFRESH and GETANDREFRESH.", mode);
        PropertyBag settings = new PropertyBag();
        // The connection's settings are copied so requestToken reads them the same way as an
        // operation's inputs.
        for(Map.Entry<String, String> setting : connection.getSettings().entrySet())
            settings.set(setting.getKey(), setting.getValue());
        // Whenever a refresh token is set, it is used even under GETANDREFRESH. Under REFRESH
        // without one, requestToken fails.
        String grantType = "GETANDREFRESH".equalsIgnoreCase(mode) && StringUtil.isEmpty(config.get("OAuthRefreshToken")) ? StringUtil.defaultIfEmpty(config.get("OAuthGrantType"), "CODE") : "REFRESH";
        store(connection, requestToken(settings, grantType, config));
    }

    private static boolean hasExpired(Configuration config)
    {
        // No access token counts as expired.
        if(StringUtil.isEmpty(config.get("OAuthAccessToken")))
            return true;
        try
        {
            long created = Long.parseLong(config.get("OAuthTokenTimestamp"));
            // For example, a timestamp of 1,000,000 ms with OAuthExpiresIn 3600 expires at
            // 1,000,000 + 3,600,000 = 4,600,000 ms.
            return System.currentTimeMillis() >= created + Long.parseLong(config.get("OAuthExpiresIn")) * 1000;
        }
        catch(NumberFormatException ex)
        {
            // A missing or unreadable timestamp or expiry keeps the current token.
            return false;
        }
    }

    private static void store(XmlConnection connection, PropertyBag token)
    {
        connection.setValue("OAuthAccessToken", token.get("access_token"));
        // An answer without a refresh token leaves the stored one in place.
        if(token.get("refresh_token") != null)
            connection.setValue("OAuthRefreshToken", token.get("refresh_token"));
        // This is set even when the answer gives no expires_in.
        connection.setValue("OAuthExpiresIn", token.get("expires_in"));
        // The timestamp is in milliseconds, as hasExpired reads it.
        connection.setValue("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * The members of the token URL's answer (access_token, refresh_token, expires_in, ...) to the
     * POST of the grant: CODE sends the code (Verifier, else OAuthVerifier) with the CallbackURL as
     * redirect_uri unless OAuthIncludeCallbackURL is false; REFRESH sends OAuthRefreshToken to
     * OAuthRefreshTokenURL, else to OAuthAccessTokenURL; PASSWORD sends User and Password; CLIENT
     * sends the client's credentials alone. The client's id and secret go in the form,
     * or as Basic credentials when OAuthPasswordGrantMode is Basic; the OAuthParam:name inputs and
     * the name=value pairs of OAuthParams go with them.
     */
    private static PropertyBag requestToken(PropertyBag in, String grantType, Configuration config) throws QueryException
    {
        String url = in.get("OAuthAccessTokenURL");
        StringBuilder form = new StringBuilder();
        if("CODE".equalsIgnoreCase(grantType))
        {
            String code = StringUtil.defaultIfEmpty(in.get("Verifier"), in.get("OAuthVerifier"));
            if(StringUtil.isEmpty(code))
                throw ErrorFactory.create(ErrorCategory.CORE, "An access token for a code needs the Verifier (or OAuthVerifier): the code the authorization URL gave.");
            addParameter(form, "grant_type", "authorization_code");
            addParameter(form, "code", code);
            if(StringUtil.toBoolean(in.get("OAuthIncludeCallbackURL"), true))
                addParameter(form, "redirect_uri", in.get("CallbackURL"));
        }
        else if("REFRESH".equalsIgnoreCase(grantType))
        {
            if(StringUtil.isEmpty(in.get("OAuthRefreshToken")))
                throw ErrorFactory.create(ErrorCategory.CORE, "A new access token needs the OAuthRefreshToken.");
            // OAuthRefreshTokenURL replaces the token URL for this grant only.
            url = StringUtil.defaultIfEmpty(in.get("OAuthRefreshTokenURL"), url);
            addParameter(form, "grant_type", "refresh_token");
            addParameter(form, "refresh_token", in.get("OAuthRefreshToken"));
        }
        else if("PASSWORD".equalsIgnoreCase(grantType))
        {
            addParameter(form, "grant_type", "password");
            addParameter(form, "username", in.get("User"));
            addParameter(form, "password", in.get("Password"));
        }
        else if("CLIENT".equalsIgnoreCase(grantType))
            addParameter(form, "grant_type", "client_credentials");
        else
            throw ErrorFactory.create(ErrorCategory.CORE, "The grant type {0} is not supported; it is one of CODE, PASSWORD, CLIENT and REFRESH.", grantType);
        // The URL is checked after the grant so that OAuthRefreshTokenURL counts.
        if(StringUtil.isEmpty(url))
            throw ErrorFactory.create(ErrorCategory.CORE, "OAuthAccessTokenURL must be set to get an access token.");

        HttpRequest request = new HttpRequest(new StorageSettings(new ConnectionOptions(config)), null);
        String clientId = StringUtil.defaultIfEmpty(in.get("OAuthClientId"), "");
        String clientSecret = StringUtil.defaultIfEmpty(in.get("OAuthClientSecret"), "");
        if("Basic".equalsIgnoreCase(in.get("OAuthPasswordGrantMode")))
            request.setAuthorization("Basic " + Base64.getEncoder().encodeToString((StringUtil.urlEncode(clientId) + ":" + StringUtil.urlEncode(clientSecret)).getBytes(StandardCharsets.UTF_8)));
        else
        {
            addParameter(form, "client_id", clientId);
            addParameter(form, "client_secret", clientSecret);
        }
        // Extra parameters come after the client's credentials, and a repeated name is sent twice.
        for(String name : in.getNames())
            if(name.startsWith(PARAM_PREFIX))
                addParameter(form, name.substring(PARAM_PREFIX.length()), in.get(name));
        for(String pair : StringUtil.split(StringUtil.defaultIfEmpty(in.get("OAuthParams"), ""), true, ",", true))
            addParameter(form, pair.substring(0, Math.max(pair.indexOf('='), 0)), pair.substring(pair.indexOf('=') + 1));

        request.setUrl(url);
        request.setContentType("application/x-www-form-urlencoded");
        request.setAccept("application/json");
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        TransferSink sink = new TransferSink(new TransferContext(answer), null);
        HttpTransfer transfer = new HttpTransfer(request);
        transfer.setListener(sink);
        transfer.setBody(form.toString());
        transfer.send("POST");
        sink.check();
        String text = answer.toString(StandardCharsets.UTF_8).trim();
        PropertyBag token = parseToken(text);
        // An answer without access_token fails and shows the answer's text.
        if(StringUtil.isEmpty(token.get("access_token")))
            throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "The answer of {0} holds no access_token: {1}", url, text);
        return token;
    }

    private static void addParameter(StringBuilder form, String name, String value)
    {
        // An empty name or value is left out, so redirect_uri is not sent without a CallbackURL.
        if(StringUtil.isEmpty(name) || StringUtil.isEmpty(value))
            return;
        // '&' goes only between pairs.
        form.append(form.length() > 0 ? "&" : "").append(StringUtil.urlEncode(name)).append('=').append(StringUtil.urlEncode(value));
    }

    /**
     * The members of a flat JSON object, or the pairs of a form-encoded answer; a JSON null is
     * left out.
     */
    private static PropertyBag parseToken(String text)
    {
        PropertyBag token = new PropertyBag();
        // Without a leading '{', the answer is read as form pairs. A pair with no '=' or an empty
        // name is skipped.
        if(!text.startsWith("{"))
        {
            for(String pair : text.split("&"))
                if(pair.indexOf('=') > 0)
                    token.set(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            return token;
        }
        Matcher member = JSON_MEMBER.matcher(text);
        while(member.find())
            if(member.group(2) != null || !"null".equals(member.group(3)))
                token.set(unescape(member.group(1)), member.group(2) != null ? unescape(member.group(2)) : member.group(3));
        return token;
    }

    private static String unescape(String s)
    {
        StringBuilder out = new StringBuilder();
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // A backslash at the very end is kept as it is.
            if(c != '\\' || i + 1 >= s.length())
            {
                out.append(c);
                continue;
            }
            c = s.charAt(++i);
            if(c == 'u' && i + 4 < s.length())
            {
                out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            }
            else
                out.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
        }
        return out.toString();
    }
}
