package EvneVel;

import java.util.Map;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request to an HTTP(S) service as HttpStorage describes it: its URL; the headers it is sent
 * with (Accept, Content-Type, Authorization, the headers a signer adds, and the CustomHeaders
 * setting, one "Name: value" a line); the most bytes of the answer taken (0 for no limit); the
 * XPath of the error message in a refusal; the Timeout (seconds); and the files the settings
 * name for it (ResponseFile, RequestFile, SSLClientCert, SSLServerCert, Logfile). A request to
 * an AWS service (https://name.region.amazonaws.com/...) goes to the address of the setting
 * nameEndpointOverride (the name without hyphens, such as LakeFormationEndpointOverride) when
 * it is set.
 */
public class HttpRequest
{
    /**
     * Group 1 is the service name (the first host label). The region label is skipped. Group 2 is
     * the path and any query, null when absent. Hosts ending in .amazonaws.com.cn match too.
     */
    private static final Pattern AWS_URL = Pattern.compile("(?i)https://([a-z0-9-]+)\\.[a-z0-9-]+\\.amazonaws\\.com(?:\\.cn)?(/.*)?");

    private final StorageSettings env;
    private final QueryLog log;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String url;
    private String accept;
    private String errorMessageXPath;
    private String contentType;
    private String authorization;
    /**
     * 0 means the answer's size is not limited.
     */
    private int transferLimit;
    private PropertyMap queryParameters;

    public HttpRequest(StorageSettings env, QueryLog log)
    {
        this.env = env;
        this.log = log;
    }

    /**
     * A request made with the settings of the map.
     */
    public HttpRequest(PropertyMap settings, QueryLog log)
    {
        // Each name and value is copied into new settings once, so later changes to the map are
        // not seen.
        this(environment(settings), log);
    }

    private static StorageSettings environment(PropertyMap map)
    {
        Settings settings = new Settings();
        for(String name : map.getNames())
            settings.set(name, map.get(name));
        return new StorageSettings(settings);
    }

    public void setTransferLimit(int limit)
    {
        transferLimit = limit;
    }

    public int getTransferLimit()
    {
        return transferLimit;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * The URL with the query parameters set, at the overriding address of an AWS service.
     */
    public String getUrl()
    {
        String result = url;
        Matcher aws = AWS_URL.matcher(url == null ? "" : url);
        if(aws.matches() && !StringUtil.isEmpty(env.get(aws.group(1).replace("-", "") + "EndpointOverride")))
            result = env.get(aws.group(1).replace("-", "") + "EndpointOverride").replaceAll("/+$", "") + StringUtil.defaultIfEmpty(aws.group(2), "");
        // Parameters are appended after any override, "?" before the first and "&" after, with
        // names and values URL-encoded.
        if(queryParameters != null)
            for(String name : queryParameters.getNames())
                result += (result.indexOf('?') < 0 ? "?" : "&") + StringUtil.urlEncode(name) + "=" + StringUtil.urlEncode(queryParameters.get(name));
        return result;
    }

    public void setQueryParameters(PropertyMap parameters)
    {
        queryParameters = parameters;
    }

    public void setAccept(String accept)
    {
        this.accept = accept;
    }

    public void setErrorMessageXPath(String xpath)
    {
        errorMessageXPath = xpath;
    }

    public String getErrorMessageXPath()
    {
        return errorMessageXPath;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public void setAuthorization(String authorization)
    {
        this.authorization = authorization;
    }

    /**
     * Adds a header the request is sent with, such as one of a signature.
     */
    public void addHeader(String name, String value)
    {
        // A repeated name replaces the earlier value but keeps its first position.
        headers.put(name, value);
    }

    public void setHeader(String name, String value)
    {
        addHeader(name, value);
    }

    /**
     * The session token temporary keys are signed with; null for others.
     */
    public String getSecurityToken()
    {
        return env.get("SecurityToken");
    }

    public String getRegion()
    {
        return StringUtil.defaultIfEmpty(env.get("Region"), "us-east-1");
    }

    public int getTimeout()
    {
        // In seconds. 60 when unset. HttpTransfer sets no timeout when this is 0 or less.
        return StringUtil.toInt(env.get("Timeout"), 60);
    }

    public QueryLog getLog()
    {
        return log;
    }

    public String getResponseFile()
    {
        return env.get("ResponseFile");
    }

    public String getRequestFile()
    {
        return env.get("RequestFile");
    }

    public String getCertificate()
    {
        return env.get("SSLClientCert");
    }

    public String getCertificatePassword()
    {
        return env.get("SSLClientCertPassword");
    }

    public String getTrustedCertificate()
    {
        return env.get("SSLServerCert");
    }

    public String getLogFile()
    {
        return env.get("Logfile");
    }

    public String getPostEncoding()
    {
        return env.get("PostEncoding");
    }

    /**
     * The headers of the request sent with the method, one "Name: value" line each; a body's
     * Content-Type goes only with POST, PUT and PATCH.
     */
    public String getHeaders(String method)
    {
        StringBuilder lines = new StringBuilder();
        if(!StringUtil.isEmpty(accept))
            lines.append("Accept: ").append(accept).append("\r\n");
        // Method names are compared case-sensitively, so "post" sends no Content-Type.
        if(!StringUtil.isEmpty(contentType) && (method.equals("POST") || method.equals("PUT") || method.equals("PATCH")))
            lines.append("Content-Type: ").append(contentType).append("\r\n");
        if(!StringUtil.isEmpty(authorization))
            lines.append("Authorization: ").append(authorization).append("\r\n");
        // Added headers come after Authorization and before CustomHeaders, so a custom header with
        // a name already sent repeats that header rather than replacing it.
        for(Map.Entry<String, String> header : headers.entrySet())
            lines.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        // Lines without a colon, or starting with one, are dropped, and kept lines are trimmed.
        String custom = env.get("CustomHeaders");
        if(!StringUtil.isEmpty(custom))
            for(String line : custom.split("\r?\n"))
                if(line.indexOf(':') > 0)
                    lines.append(line.trim()).append("\r\n");
        return lines.toString();
    }
}
