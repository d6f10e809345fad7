/*
 * Stand-in for the sign-in pages of the identity providers a SAML sign-in to AWS goes through,
 * reached through the driver's SSOLoginURL setting: ADFS's IdP-initiated sign-on
 * (/adfs/ls/IdpInitiatedSignOn.aspx?loginToRp=urn:amazon:webservices, a form taking UserName and
 * Password), PingFederate's start-SSO page (/idp/startSSO.ping?PartnerSpId=urn:amazon:webservices,
 * a form taking pf.username and pf.pass), Okta (the authentication API /api/v1/authn, whose
 * one-time session token opens the AWS app's page /home/amazon_aws/...), and Azure AD's token
 * endpoint (/<tenant>/oauth2/token, a password grant for a client). For a user it knows, with
 * the right password, each gives a new SAML response for the user's role and SAML provider: in the
 * form the page posts to AWS (its value's characters escaped as Okta does), or as Azure AD's token.
 * A wrong password gets the page's refusal: the sign-in form again, Okta's 401 or Azure AD's
 * invalid_grant. For tests and tries only.
 */
package aws;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignInPages extends StandIn
{
    private final Map<String, String[]> users = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    public SignInPages()
        throws Exception
    {
        super(null, null);
    }

    /**
     * A user with the password, whose sign-ins give the role through the SAML provider.
     */
    public SignInPages user(String name, String password, String roleArn, String principalArn)
    {
        users.put(name, new String[] {password, roleArn, principalArn});
        return this;
    }

    @Override
    protected void handle(HttpExchange exchange, String body)
        throws Exception
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = form(body);
        if(path.equals("/adfs/ls/IdpInitiatedSignOn.aspx") && "urn:amazon:webservices".equals(query.get("loginToRp")))
            page(exchange, form.get("UserName"), form.get("Password"), "<input type=\"hidden\" name=\"AuthMethod\" value=\"FormsAuthentication\"/><input name=\"UserName\" type=\"email\"/>"
                + "<input name=\"Password\" type=\"password\"/>");
        else if(path.equals("/idp/startSSO.ping") && "urn:amazon:webservices".equals(query.get("PartnerSpId")))
            page(exchange, form.get("pf.username"), form.get("pf.pass"), "<input type=\"text\" name=\"pf.username\"/><input type=\"password\" name=\"pf.pass\"/>"
                + "<input type=\"hidden\" name=\"pf.ok\" value=\"clicked\"/>");
        else if(path.equals("/api/v1/authn"))
        {
            JsonNode credentials = json(body);
            String[] user = signedIn(credentials.path("username").asText(), credentials.path("password").asText());
            if(user == null)
                answer(exchange, 401, "application/json", "{\"errorCode\":\"E0000004\",\"errorSummary\":\"Authentication failed\"}");
            else
            {
                String session = token();
                sessions.put(session, credentials.path("username").asText());
                answer(exchange, 200, "application/json", "{\"status\":\"SUCCESS\",\"sessionToken\":\"" + session + "\"}");
            }
        }
        else if(path.startsWith("/home/amazon_aws/") && query.get("onetimetoken") != null && sessions.containsKey(query.get("onetimetoken")))
        {
            String user = sessions.remove(query.get("onetimetoken"));
            answer(exchange, 200, "text/html", "<html><body><form id=\"appForm\" action=\"https://signin.aws.amazon.com/saml\" method=\"POST\"><input name=\"SAMLResponse\" type=\"hidden\" value=\""
                + samlResponse(user, users.get(user)[1], users.get(user)[2]).replace("+", "&#x2b;").replace("=", "&#x3d;") + "\"/></form></body></html>");
        }
        else if(path.endsWith("/oauth2/token") && "password".equals(form.get("grant_type")) && form.get("client_id") != null)
        {
            String[] user = signedIn(form.get("username"), form.get("password"));
            if(user == null)
                answer(exchange, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"AADSTS50126: Invalid username or password.\"}");
            else
                answer(exchange, 200, "application/json", "{\"token_type\":\"Bearer\",\"expires_in\":\"3599\",\"access_token\":\"" + samlResponse(form.get("username"), user[1], user[2]) + "\"}");
        }
        else
            answer(exchange, 404, "text/html", "<html><body>Not found.</body></html>");
    }

    /**
     * The sign-in form with the inputs, or, when the user and password posted are right, the page
     * whose form posts the SAML response to AWS.
     */
    private void page(HttpExchange exchange, String user, String password, String inputs)
        throws Exception
    {
        String[] known = signedIn(user, password);
        if(known != null)
            answer(exchange, 200, "text/html", "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"https://signin.aws.amazon.com/saml\">"
                + "<input type=\"hidden\" name=\"SAMLResponse\" value=\"" + samlResponse(user, known[1], known[2]) + "\"/></form></body></html>");
        else
            answer(exchange, 200, "text/html", "<html><body>" + (user == null ? "" : "<p>Incorrect user ID or password.</p>") + "<form method=\"post\" action=\""
                + exchange.getRequestURI().toString().replace("&", "&amp;") + "\">" + inputs + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>");
    }

    private String[] signedIn(String user, String password)
    {
        // Names match only with the same case, but the providers take a user name in any case.
        String[] known = user == null ? null : users.get(user);
        return known != null && known[0].equals(password) ? known : null;
    }
}
