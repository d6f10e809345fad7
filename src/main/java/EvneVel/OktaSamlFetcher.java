package EvneVel;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The sign-in at Okta: the user's name and password go to the authentication API of the Okta
 * domain of SSOLoginURL (the AWS app's embed link), and the session token it gives opens the app's
 * page, whose form holds the SAML response.
 */
public class OktaSamlFetcher extends SamlFetcher
{
    public OktaSamlFetcher(ConnectionSettings settings)
    {
        super(settings);
    }

    @Override
    public String fetchSamlResponse(String loginUrl) throws QueryException
    {
        String url = loginUrl(loginUrl);
        java.net.URI app = java.net.URI.create(url);
        JsonBuilder credentials = new JsonBuilder();
        credentials.put("/json/username", settings.get("User"), JsonValueType.STRING);
        credentials.put("/json/password", settings.get("Password"), JsonValueType.STRING);
        // Keeps only the scheme and authority of the app URL, so the authentication API is called
        // at the domain root.
        String answer = send(settings, app.getScheme() + "://" + app.getRawAuthority() + "/api/v1/authn", "POST", "application/json", credentials.toString());
        JsonNode session = answer == null ? null : JsonBuilder.read(answer);
        // Returns null, without throwing, when there is no answer or the status is anything but
        // SUCCESS.
        if(session == null || !"SUCCESS".equals(session.path("status").asText()))
            return null;
        // The session token goes in as onetimetoken, appended with & when the app URL already has
        // a query.
        String page = send(settings, url + (url.indexOf('?') < 0 ? "?" : "&") + "onetimetoken=" + StringUtil.urlEncode(session.path("sessionToken").asText()), "GET", null, null);
        return readForm(page, url).get("SAMLResponse");
    }
}
