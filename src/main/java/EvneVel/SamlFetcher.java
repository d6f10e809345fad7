package EvneVel;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A sign-in at an identity provider, with the connection's User and Password, that ends in a page
 * whose form posts the Base64 SAML response (SAMLResponse) to the service: the base of the ADFS,
 * Okta and PingFederate sign-ins.
 */
public abstract class SamlFetcher
{
    /**
     * Tags are found by regular expression, not parsed as HTML; (?is) lets a tag span lines and
     * match in any case.
     */
    private static final Pattern FORM = Pattern.compile("(?is)<form\\b[^>]*>");
    private static final Pattern INPUT = Pattern.compile("(?is)<input\\b[^>]*>");
    private static final Pattern FORM_END = Pattern.compile("(?i)</form\\b");
    /**
     * The value is double-quoted, single-quoted or bare, held in group 2, 3 or 4 in that order.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("(?is)([\\w.:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    /**
     * Only numeric references and the five XML named ones are decoded; others, such as &nbsp;,
     * stay as written.
     */
    private static final Pattern REFERENCE = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);");

    protected final ConnectionSettings settings;

    protected SamlFetcher(ConnectionSettings settings)
    {
        this.settings = settings;
    }

    /**
     * The Base64 SAML response of a sign-in at the URL (at SSOLoginURL when it is null); null when
     * the provider gives none, as when it refuses the sign-in.
     */
    public abstract String fetchSamlResponse(String loginUrl) throws QueryException;

    protected String loginUrl(String loginUrl) throws QueryException
    {
        // A null or empty argument falls back to SSOLoginURL.
        String url = StringUtil.defaultIfEmpty(loginUrl, settings.get("SSOLoginURL"));
        if(StringUtil.isEmpty(url))
            throw ExceptionFactory.invalidInput("The SSOLoginURL of the identity provider must be specified.");
        return url;
    }

    /**
     * The form of the page at the URL, or, when it asks for a sign-in, that of the page its
     * posting with User and Password gives: the inputs whose names hold "pass" get Password, those
     * whose names hold "user", "email" or "login" get User, and the others keep their values.
     */
    protected Map<String, String> signIn(String url) throws QueryException
    {
        Map<String, String> form = readForm(send(settings, url, "GET", null, null), url);
        // The action sits under "", so without it there is no form and the empty map is returned.
        // A page already holding SAMLResponse needs no sign-in.
        if(form.containsKey("SAMLResponse") || !form.containsKey(""))
            return form;
        StringBuilder body = new StringBuilder();
        for(Map.Entry<String, String> input : form.entrySet())
        {
            String name = input.getKey().toLowerCase();
            // Skips the action entry, which is not an input.
            if(name.isEmpty())
                continue;
            // Names are lowercased and "pass" is checked first, so an input named "userpass" gets
            // Password.
            String value = name.contains("pass") ? settings.get("Password") : name.contains("user") || name.contains("email") || name.contains("login") ? settings.get("User") : input.getValue();
            // A null value is sent as empty. Names and values are URL-encoded and joined by &.
            body.append(body.length() > 0 ? "&" : "").append(StringUtil.urlEncode(input.getKey())).append('=').append(StringUtil.urlEncode(StringUtil.defaultIfEmpty(value, "")));
        }
        // Posted to the resolved action; the result is the form of the page that answers.
        return readForm(send(settings, form.get(""), "POST", "application/x-www-form-urlencoded", body.toString()), form.get(""));
    }

    /**
     * The text of the answer to the request; null when the provider refuses it (400, 401 or 403),
     * which is logged.
     */
    protected static String send(ConnectionSettings settings, String url, String method, String contentType, String body) throws QueryException
    {
        HttpRequest request = ConfigParser.createRequest(settings.getConnectionInfo());
        request.setUrl(url);
        request.setContentType(contentType);
        RequestWrapper transfer = new RequestWrapper(request);
        transfer.setPayload(body);
        try
        {
            return new HttpExecutor().execute(transfer, method);
        }
        catch(ConnectorException ex)
        {
            // Only 400, 401 and 403 count as a refused sign-in; other errors propagate.
            if(ex.getCode() != 400 && ex.getCode() != 401 && ex.getCode() != 403)
                throw ex;
            settings.getLogger().log(2, "The identity provider refused the sign-in.", ex);
            // readForm takes null as no page and gives an empty form.
            return null;
        }
    }

    /**
     * The first form of the page: its action, resolved against the page's URL, under the name "",
     * and its inputs by name, with their values' character references decoded. Empty for no page.
     */
    static Map<String, String> readForm(String html, String pageUrl)
    {
        Map<String, String> form = new LinkedHashMap<String, String>();
        Matcher tag = FORM.matcher(html == null ? "" : html);
        if(!tag.find())
            return form;
        // A form without an action posts to its own page, and a relative action is made absolute
        // against the page's URL.
        form.put("", URI.create(pageUrl).resolve(unescape(StringUtil.defaultIfEmpty(attributes(tag.group()).get("action"), pageUrl))).toString());
        Matcher close = FORM_END.matcher(html);
        // Inputs are taken only up to the first </form> after the tag, or to the page's end when
        // there is none.
        int end = close.find(tag.end()) ? close.start() : html.length();
        Matcher input = INPUT.matcher(html.substring(tag.end(), end));
        while(input.find())
        {
            Map<String, String> attributes = attributes(input.group());
            if(attributes.containsKey("name"))
                form.put(unescape(attributes.get("name")), unescape(StringUtil.defaultIfEmpty(attributes.get("value"), "")));
        }
        return form;
    }

    private static Map<String, String> attributes(String tag)
    {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        Matcher attribute = ATTRIBUTE.matcher(tag);
        while(attribute.find())
            attributes.put(attribute.group(1).toLowerCase(), attribute.group(2) != null ? attribute.group(2) : attribute.group(3) != null ? attribute.group(3) : attribute.group(4));
        return attributes;
    }

    private static String unescape(String text)
    {
        Matcher reference = REFERENCE.matcher(text);
        StringBuilder out = new StringBuilder();
        while(reference.find())
        {
            String name = reference.group(1);
            // &#65; and &#x41; both give A. A named reference picks the character at the same
            // position in "&<>\"'", so amp gives &.
            int c = name.startsWith("#x") ? Integer.parseInt(name.substring(2), 16) : name.startsWith("#") ? Integer.parseInt(name.substring(1))
                : "&<>\"'".charAt(java.util.Arrays.asList("amp", "lt", "gt", "quot", "apos").indexOf(name));
            // quoteReplacement keeps a decoded $ or \ literal in the output.
            reference.appendReplacement(out, Matcher.quoteReplacement(new String(Character.toChars(c))));
        }
        reference.appendTail(out);
        return out.toString();
    }
}
