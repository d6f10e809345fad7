package EvneVel;

/**
 * The sign-in at an ADFS server's IdP-initiated sign-on page (SSOLoginURL, such as
 * https://adfs.example.com/adfs/ls/IdpInitiatedSignOn.aspx) for the relying party, whose form
 * takes the user's name and password.
 */
public class AdfsSamlFetcher extends SamlFetcher
{
    private final String relyingParty;

    public AdfsSamlFetcher(ConnectionSettings settings, String relyingParty)
    {
        super(settings);
        this.relyingParty = relyingParty;
    }

    @Override
    public String fetchSamlResponse(String loginUrl) throws QueryException
    {
        String url = loginUrl(loginUrl);
        // A URL that already names a relying party is left as it is. Otherwise loginToRp is
        // appended after ? or &, whichever the URL needs.
        if(url.indexOf("loginToRp=") < 0)
            url += (url.indexOf('?') < 0 ? "?" : "&") + "loginToRp=" + StringUtil.urlEncode(relyingParty);
        return signIn(url).get("SAMLResponse");
    }
}
