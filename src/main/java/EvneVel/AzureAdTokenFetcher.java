package EvneVel;

/**
 * The sign-in at Azure AD for a SAML token: the user's name and password go to the tenant's token
 * endpoint (SSOLoginURL, else that of the Tenant of SSOProperties or of AzureTenant at
 * login.microsoftonline.com) with the ClientId (and ClientSecret) of SSOProperties, and the token
 * it issues is left in the bag as Token.
 */
public class AzureAdTokenFetcher
{
    /**
     * Signs in at the token URL (the settings' when it is null) for the resource (the bag's
     * Resource, else AWS's SAML sign-in, when it is null); a refused sign-in leaves no Token.
     */
    public static void fetchTokens(ConnectionSettings settings, PropertyBag props, String tokenUrl, String resource) throws QueryException
    {
        // The bag's Tenant wins over the AzureTenant setting.
        String tenant = StringUtil.defaultIfEmpty(props.get("Tenant"), settings.get("AzureTenant"));
        // The order is: the given URL, then SSOLoginURL, then the tenant's endpoint at
        // login.microsoftonline.com.
        String url = StringUtil.defaultIfEmpty(tokenUrl, StringUtil.defaultIfEmpty(settings.get("SSOLoginURL"), "https://login.microsoftonline.com/" + tenant + "/oauth2/token"));
        String[] form = {"grant_type", "password", "username", settings.get("User"), "password", settings.get("Password"), "client_id", props.get("ClientId"),
            "client_secret", props.get("ClientSecret"), "resource", StringUtil.defaultIfEmpty(resource, StringUtil.defaultIfEmpty(props.get("Resource"), "https://signin.aws.amazon.com/saml")),
            "requested_token_type", "urn:ietf:params:oauth:token-type:saml2"};
        StringBuilder body = new StringBuilder();
        // Pairs with an empty value are left out, so there is no client_secret when none is set.
        // Names are sent as written; values are URL-encoded.
        for(int i = 0; i < form.length; i += 2)
            if(!StringUtil.isEmpty(form[i + 1]))
                body.append(body.length() > 0 ? "&" : "").append(form[i]).append('=').append(StringUtil.urlEncode(form[i + 1]));
        String answer = SamlFetcher.send(settings, url, "POST", "application/x-www-form-urlencoded", body.toString());
        // Token is set only when an answer came back.
        if(answer != null)
            props.set("Token", JsonBuilder.read(answer).path("access_token").asText(null));
    }
}
