package EvneVel;

/**
 * The sign-in at a PingFederate server's start-SSO page (SSOLoginURL, such as
 * https://ping.example.com/idp/startSSO.ping?PartnerSpId=urn:amazon:webservices), whose form
 * takes the user's name and password; the SAML response taken is that of the form that posts to
 * the exchange URL (SSOExchangeURL) when one is given.
 */
public class PingFederateSamlFetcher extends SamlFetcher
{
    private final String exchangeUrl;

    public PingFederateSamlFetcher(ConnectionSettings settings, String exchangeUrl)
    {
        super(settings);
        this.exchangeUrl = exchangeUrl;
    }

    @Override
    public String fetchSamlResponse(String loginUrl) throws QueryException
    {
        java.util.Map<String, String> form = signIn(loginUrl(loginUrl));
        // When an exchange URL is set, the form must carry it under the empty key, compared
        // ignoring case; otherwise null is returned instead of a response.
        if(!StringUtil.isEmpty(exchangeUrl) && !exchangeUrl.equalsIgnoreCase(form.get("")))
            return null;
        return form.get("SAMLResponse");
    }
}
