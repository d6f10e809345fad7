package EvneVel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The OAuth request an authorization URL is built from: its version, the authorization URL, the
 * client id and callback URL (OAuthClientId and CallbackURL, the call's inputs over the
 * connection's settings), and the parameters sent besides them: scope (Scope), state (State) and
 * each OAuthParam:name input under its name.
 */
public class OAuthSettings
{
    /**
     * startsWith is case-sensitive, so this prefix matches only input names written in lower case.
     */
    private static final String PARAM_PREFIX = "oauthparam:";

    private String version;
    private String authorizeUrl;
    private String clientId;
    private String callbackUrl;
    /**
     * Insertion-ordered, so parameters reach the URL in the order they are added, and a key put
     * again keeps its first place with the newer value.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    /**
     * Version and authorization URL are left null here; the caller sets them.
     */
    public static OAuthSettings fromContext(OperationContext context) throws QueryException
    {
        OAuthSettings settings = new OAuthSettings();
        // Either may be null or empty; OAuthUrlBuilder rejects an empty client id and leaves out
        // an empty callback.
        settings.clientId = context.getInput("OAuthClientId");
        settings.callbackUrl = context.getInput("CallbackURL");
        if(!StringUtil.isEmpty(context.getInput("Scope")))
            settings.parameters.put("scope", context.getInput("Scope"));
        if(!StringUtil.isEmpty(context.getInput("State")))
            settings.parameters.put("state", context.getInput("State"));
        PropertyBag inputs = context.getInputs();
        // Runs after scope and state, so an oauthparam:scope or oauthparam:state input replaces
        // them; empty values are skipped.
        for(String name : inputs.getNames())
            if(name.startsWith(PARAM_PREFIX) && !StringUtil.isEmpty(inputs.get(name)))
                settings.parameters.put(name.substring(PARAM_PREFIX.length()), inputs.get(name));
        return settings;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setAuthorizeUrl(String authorizeUrl)
    {
        this.authorizeUrl = authorizeUrl;
    }

    public String getAuthorizeUrl()
    {
        return authorizeUrl;
    }

    public String getClientId()
    {
        return clientId;
    }

    public String getCallbackUrl()
    {
        return callbackUrl;
    }

    public Map<String, String> getParameters()
    {
        return parameters;
    }
}
