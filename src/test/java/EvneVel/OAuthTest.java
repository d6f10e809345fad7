/*
 * Drives the driver's OAuth procedures and its InitiateOAuth connection setting against a local
 * OAuthEndpoint that knows one client and one user, checking the tokens issued and the errors for
 * bad or missing input. Each test gets a fresh endpoint from start, closed again in stop. connect
 * builds a driver URL aimed at that endpoint's authorize and token paths, and code follows the
 * consent redirect to pull out an authorization code. Codes and refresh tokens are then traded for
 * access tokens that the endpoint itself confirms with isAccessToken.
 */
package EvneVel;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import oauth.OAuthEndpoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The OAuth procedures and InitiateOAuth against the OAuth stand-in on 127.0.0.1, and their
 * errors.
 */
public class OAuthTest
{
    /**
     * The redirect URI the endpoint registers; the consent redirect must start with it, and a
     * different one is refused at token exchange.
     */
    private static final String CALLBACK = "http://127.0.0.1:33333";

    private OAuthEndpoint endpoint;

    @Before
    public void start()
        throws IOException
    {
        // Client id, secret and callback must match what connect sends; user ann with password pw
        // backs the password grant.
        endpoint = new OAuthEndpoint("cid", "csecret", CALLBACK).user("ann", "pw");
    }

    @After
    public void stop()
    {
        endpoint.close();
    }

    /**
     * more is appended as is, so it must begin with a semicolon; the tests rely on a repeated
     * setting, such as OAuthClientSecret=wrong, taking effect over the earlier one.
     */
    private Connection connect(String more)
        throws SQLException
    {
        return DriverManager.getConnection("jdbc:xml:URI=/none.xml;AuthScheme=OAuth;OAuthClientId=cid;OAuthClientSecret=csecret;OAuthAuthorizationURL="
            + endpoint.getUrl() + "/authorize;OAuthAccessTokenURL=" + endpoint.getUrl() + "/token" + more);
    }

    /**
     * Runs the query and moves to the first row, failing the test if there is none, so callers can
     * read columns at once.
     */
    private static ResultSet exec(Connection conn, String sql)
        throws SQLException
    {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        assertTrue(rs.next());
        return rs;
    }

    /**
     * The code the user's consent at the URL gives: the endpoint's redirect to the callback.
     */
    private static String code(String url)
        throws IOException
    {
        // Redirects are not followed, so the 302 status and its Location header can be read here.
        HttpURLConnection consent = (HttpURLConnection) new URL(url).openConnection();
        consent.setInstanceFollowRedirects(false);
        assertEquals(302, consent.getResponseCode());
        String location = consent.getHeaderField("Location");
        assertTrue(location, location.startsWith(CALLBACK + "?code="));
        // Everything after code= is taken as the code, so the redirect must carry no further query
        // parameters.
        return location.substring(location.indexOf("code=") + 5);
    }

    private String code(Connection conn)
        throws Exception
    {
        // Asks the driver for the authorization URL with the shared callback and scope x, then
        // consents at it.
        return code(exec(conn, "EXEC GetOAuthAuthorizationURL CallbackURL='" + CALLBACK + "', Scope='x'").getString("URL"));
    }

    @Test
    public void theProceduresGiveTheUrlATokenForTheCodeAndANewOneForTheRefreshToken()
        throws Exception
    {
        Connection conn = connect("");
        String url = exec(conn, "EXEC GetOAuthAuthorizationURL CallbackURL='" + CALLBACK + "', Scope='x'").getString("URL");
        // The callback is URL-encoded into redirect_uri and the parameters come in a fixed order,
        // so the whole string compares exactly.
        assertEquals(endpoint.getUrl() + "/authorize?response_type=code&client_id=cid&redirect_uri=http%3A%2F%2F127.0.0.1%3A33333&scope=x", url);
        ResultSet rs = exec(conn, "EXEC GetOAuthAccessToken Verifier='" + code(url) + "', CallbackURL='" + CALLBACK + "'");
        String token = rs.getString("OAuthAccessToken");
        assertTrue(endpoint.isAccessToken(token));
        assertEquals("3600", rs.getString("ExpiresIn"));
        rs = exec(conn, "EXEC RefreshOAuthAccessToken OAuthRefreshToken='" + rs.getString("OAuthRefreshToken") + "'");
        assertTrue(endpoint.isAccessToken(rs.getString("OAuthAccessToken")));
        // Refreshing must give a token that differs from the first one.
        assertNotEquals(token, rs.getString("OAuthAccessToken"));
    }

    @Test
    public void thePasswordAndClientGrantsGiveATokenAndAWrongPasswordTheRefusal()
        throws Exception
    {
        // GrantType='PASSWORD' in the call uses the User and Password of the connection.
        ResultSet rs = exec(connect(";User=ann;Password=pw"), "EXEC GetOAuthAccessToken GrantType='PASSWORD'");
        assertTrue(endpoint.isAccessToken(rs.getString("OAuthAccessToken")));
        // OAuthGrantType=CLIENT on the connection applies when the call names no grant type.
        assertTrue(endpoint.isAccessToken(exec(connect(";OAuthPasswordGrantMode=Basic;OAuthGrantType=CLIENT"), "EXEC GetOAuthAccessToken").getString("OAuthAccessToken")));
        // With the wrong password the endpoint's invalid_grant error shows up in the SQLException
        // message.
        SQLException ex = assertThrows(SQLException.class, () -> exec(connect(";User=ann;Password=wrong"), "EXEC GetOAuthAccessToken GrantType='PASSWORD'"));
        assertTrue(ex.getMessage(), ex.getMessage().contains("invalid_grant"));
    }

    @Test
    public void initiateOAuthGetsTheTokenHttpStorageSends()
        throws Exception
    {
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer docs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        docs.createContext("/doc.xml", exchange -> {
            // String.valueOf turns a missing header into the text null, so the substring below
            // still runs and the token check fails with 401.
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "<r><x>1</x><x>2</x></r>".getBytes();
            // Everything after the first space is taken as the token, dropping the scheme word
            // before it.
            exchange.sendResponseHeaders(endpoint.isAccessToken(authorization.substring(authorization.indexOf(' ') + 1)) ? 200 : 401, body.length);
            try(OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        docs.start();
        try
        {
            String doc = ";ConnectionType=HTTP;URI=http://127.0.0.1:" + docs.getAddress().getPort() + "/doc.xml;CallbackURL=" + CALLBACK;
            Connection off = connect(doc);
            // Without InitiateOAuth no token is sent, so reading the document fails with the 401.
            assertTrue(assertThrows(SQLException.class, () -> off.createStatement().executeQuery("SELECT * FROM sys_tables")).getMessage().contains("answered 401"));
            // GETANDREFRESH with a fresh verifier makes the connection fetch a token before it
            // reads the document.
            Connection get = connect(doc + ";InitiateOAuth=GETANDREFRESH;OAuthVerifier=" + code(off));
            assertTrue(get.createStatement().executeQuery("SELECT * FROM sys_tables").next());
            // The password grant can drive InitiateOAuth too, with no consent step.
            assertTrue(connect(doc + ";InitiateOAuth=GETANDREFRESH;OAuthGrantType=PASSWORD;User=ann;Password=pw").createStatement().executeQuery("SELECT * FROM sys_tables").next());
            // The call gives no CallbackURL, so the one set on the connection is used for the
            // exchange.
            String refresh = exec(off, "EXEC GetOAuthAccessToken Verifier='" + code(off) + "'").getString("OAuthRefreshToken");
            assertTrue(connect(doc + ";InitiateOAuth=REFRESH;OAuthRefreshToken=" + refresh).createStatement().executeQuery("SELECT * FROM sys_tables").next());
            // The refresh token was spent by the previous connection, so reusing it fails already
            // in getConnection with invalid_grant.
            SQLException ex = assertThrows(SQLException.class, () -> connect(doc + ";InitiateOAuth=REFRESH;OAuthRefreshToken=" + refresh));
            assertTrue(ex.getMessage(), ex.getMessage().contains("invalid_grant"));
        }
        finally
        {
            // Stopping with no delay frees the port even when an assertion failed.
            docs.stop(0);
        }
    }

    @Test
    public void wrongRequestsGiveTheirErrors()
        throws Exception
    {
        Connection conn = connect(";CallbackURL=" + CALLBACK);
        String code = code(conn);
        // A repeated OAuthClientSecret=wrong makes the endpoint refuse the client with 401 and
        // invalid_client; the code survives, since later calls still use it.
        SQLException ex = assertThrows(SQLException.class, () -> exec(connect(";OAuthClientSecret=wrong"), "EXEC GetOAuthAccessToken Verifier='" + code + "', CallbackURL='" + CALLBACK + "'"));
        assertEquals(401, ex.getErrorCode());
        assertTrue(ex.getMessage(), ex.getMessage().contains("invalid_client"));
        // A callback other than the one the code was issued for gives 400 and still leaves the
        // code usable.
        ex = assertThrows(SQLException.class, () -> exec(conn, "EXEC GetOAuthAccessToken Verifier='" + code + "', CallbackURL='http://127.0.0.1:1'"));
        assertEquals(400, ex.getErrorCode());
        // The first valid exchange spends the code, so the identical call after it gives
        // invalid_grant.
        exec(conn, "EXEC GetOAuthAccessToken Verifier='" + code + "'");
        ex = assertThrows(SQLException.class, () -> exec(conn, "EXEC GetOAuthAccessToken Verifier='" + code + "'"));
        assertTrue(ex.getMessage(), ex.getMessage().contains("invalid_grant"));

        // bare has no OAuth URLs or client id, and noClient has an authorization URL but no client
        // id, so each missing setting is reported.
        Connection bare = DriverManager.getConnection("jdbc:xml:URI=/none.xml;AuthScheme=OAuth");
        Connection noClient = DriverManager.getConnection("jdbc:xml:URI=/none.xml;OAuthAuthorizationURL=" + endpoint.getUrl());
        // Each row holds a connection, a call and a text its error message must contain.
        Object[][] cases = {
            {conn, "EXEC GetOAuthAccessToken", "needs the Verifier"},
            {conn, "EXEC RefreshOAuthAccessToken", "needs the OAuthRefreshToken"},
            {conn, "EXEC GetOAuthAccessToken GrantType='IMPLICIT'", "grant type IMPLICIT is not supported"},
            {bare, "EXEC GetOAuthAuthorizationURL", "OAuthAuthorizationURL must be set"},
            {noClient, "EXEC GetOAuthAuthorizationURL", "OAuthClientId must be set"},
            {bare, "EXEC GetOAuthAccessToken Verifier='c'", "OAuthAccessTokenURL must be set"}};
        for(Object[] c : cases)
        {
            ex = assertThrows(SQLException.class, () -> exec((Connection) c[0], (String) c[1]));
            assertTrue(ex.getMessage(), ex.getMessage().contains((String) c[2]));
        }
        // InitiateOAuth is checked while connecting, so these two fail in getConnection itself.
        ex = assertThrows(SQLException.class, () -> connect(";InitiateOAuth=REFRESH"));
        assertTrue(ex.getMessage(), ex.getMessage().contains("needs the OAuthRefreshToken"));
        ex = assertThrows(SQLException.class, () -> connect(";InitiateOAuth=ALWAYS"));
        assertTrue(ex.getMessage(), ex.getMessage().contains("Unknown InitiateOAuth ALWAYS"));
    }
}
