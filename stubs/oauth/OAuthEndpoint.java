/*
 * Stand-in for an OAuth 2.0 authorization server (RFC 6749), which cannot be reached from here:
 * its authorization endpoint (/authorize) and its token endpoint (/token), on 127.0.0.1, for one
 * registered client (id, secret, redirect URI) and the users registered with their passwords.
 * /authorize stands for the user's consent: for response_type=code, the client's id and its
 * redirect URI, it redirects there with a new code and the state. /token takes a form POST with the
 * client's id and secret (in the form or as Basic credentials) and one of the grants: an unused code
 * with the redirect URI it was issued for, a refresh token it issued (used once), a user's name and
 * password (password), or the client's credentials alone (client_credentials); it answers with a new
 * access token and, but for client_credentials, a refresh token as JSON, and refuses anything else
 * with the RFC's error answers. The driver reaches it through the settings
 * OAuthAuthorizationURL, OAuthAccessTokenURL and OAuthRefreshTokenURL. For tests and tries only.
 */
package oauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OAuthEndpoint implements AutoCloseable
{
    private static final int LIFETIME = 3600;

    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final String redirectUri;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> users = new ConcurrentHashMap<String, String>();

    public OAuthEndpoint(String clientId, String clientSecret, String redirectUri)
        throws IOException
    {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/authorize", this::authorize);
        server.createContext("/token", this::token);
        server.start();
    }

    /**
     * Lets the user sign in with the password (the password grant).
     */
    public OAuthEndpoint user(String name, String password)
    {
        users.put(name, password);
        return this;
    }

    /**
     * The server's base URL, such as http://127.0.0.1:40123.
     */
    public String getUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Whether the server issued the access token.
     */
    public boolean isAccessToken(String token)
    {
        // Tokens never expire in this stub, though the answer states expires_in 3600; a real
        // server stops honouring them after that.
        return accessTokens.contains(token);
    }

    @Override
    public void close()
    {
        server.stop(0);
    }

    private void authorize(HttpExchange exchange)
        throws IOException
    {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        // A real server answers an unsupported response_type by redirecting to the valid redirect
        // URI with error and state; this stub answers 400 with JSON.
        if(!clientId.equals(query.get("client_id")) || !redirectUri.equals(query.get("redirect_uri")))
            answer(exchange, 400, error("invalid_request", "unknown client or redirect URI"));
        else if(!"code".equals(query.get("response_type")))
            answer(exchange, 400, error("unsupported_response_type", String.valueOf(query.get("response_type"))));
        else
        {
            // There is no sign-in or consent step, so a code is issued at once, and it never
            // expires, unlike the short-lived codes of a real server.
            String code = newToken();
            codes.put(code, new String[] {redirectUri, query.get("scope")});
            String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
                + (query.get("state") == null ? "" : "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }
    }

    private void token(HttpExchange exchange)
        throws IOException
    {
        if(!"POST".equals(exchange.getRequestMethod()))
        {
            answer(exchange, 405, error("invalid_request", "POST only"));
            return;
        }
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String basic = exchange.getRequestHeaders().getFirst("Authorization");
        if(basic != null && basic.startsWith("Basic "))
        {
            String pair = new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8);
            form.put("client_id", URLDecoder.decode(pair.substring(0, pair.indexOf(':')), StandardCharsets.UTF_8));
            form.put("client_secret", URLDecoder.decode(pair.substring(pair.indexOf(':') + 1), StandardCharsets.UTF_8));
        }
        if(!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret")))
        {
            // RFC 6749 requires a WWW-Authenticate header on this 401 when Basic credentials were
            // sent; this stub sends none.
            answer(exchange, 401, error("invalid_client", "wrong client id or secret"));
            return;
        }
        String scope;
        if("authorization_code".equals(form.get("grant_type")))
        {
            String[] issued = form.get("code") == null ? null : codes.get(form.get("code"));
            if(issued == null || !issued[0].equals(form.get("redirect_uri")) || codes.remove(form.get("code")) == null)
            {
                answer(exchange, 400, error("invalid_grant", "unknown or used code, or another redirect URI"));
                return;
            }
            scope = issued[1];
        }
        else if("refresh_token".equals(form.get("grant_type")))
        {
            if(form.get("refresh_token") == null || !refreshTokens.containsKey(form.get("refresh_token")))
            {
                answer(exchange, 400, error("invalid_grant", "unknown or used refresh token"));
                return;
            }
            scope = refreshTokens.remove(form.get("refresh_token"));
        }
        else if("password".equals(form.get("grant_type")))
        {
            if(form.get("password") == null || !form.get("password").equals(users.get(form.get("username"))))
            {
                answer(exchange, 400, error("invalid_grant", "wrong user name or password"));
                return;
            }
            scope = form.get("scope");
        }
        else if("client_credentials".equals(form.get("grant_type")))
            scope = form.get("scope");
        else
        {
            answer(exchange, 400, error("unsupported_grant_type", String.valueOf(form.get("grant_type"))));
            return;
        }
        String access = newToken();
        String refresh = "client_credentials".equals(form.get("grant_type")) ? null : newToken();
        accessTokens.add(access);
        if(refresh != null)
            refreshTokens.put(refresh, scope == null ? "" : scope);
        answer(exchange, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":" + LIFETIME
            + (refresh == null ? "" : ",\"refresh_token\":\"" + refresh + "\"") + ",\"scope\":" + quote(scope == null ? "" : scope) + "}");
    }

    private String newToken()
    {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String error(String code, String description)
    {
        return "{\"error\":\"" + code + "\",\"error_description\":" + quote(description) + "}";
    }

    private static String quote(String s)
    {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int status, String json)
        throws IOException
    {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try(OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query)
    {
        Map<String, String> values = new HashMap<String, String>();
        if(query != null)
            for(String pair : query.split("&"))
                if(pair.indexOf('=') > 0)
                    values.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        return values;
    }
}
