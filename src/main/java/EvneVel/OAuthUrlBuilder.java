package EvneVel;

import java.util.Locale;
import java.util.Map;

/**
 * Builds the OAuth 2.0 authorization URL (RFC 6749 section 4.1.1): the authorization URL with
 * response_type (the response_type input, else code), client_id, redirect_uri and the settings'
 * parameters appended to its query.
 */
public class OAuthUrlBuilder
{
    /**
     * The URL, its values percent-encoded when encode is set.
     */
    public static String buildUrl(OAuthSettings settings, OperationContext context, boolean encode) throws QueryException
    {
        // Both checks run before anything is built.
        if(StringUtil.isEmpty(settings.getAuthorizeUrl()))
            throw ErrorFactory.create(ErrorCategory.CORE, "OAuthAuthorizationURL must be set to build the authorization URL.");
        if(StringUtil.isEmpty(settings.getClientId()))
            throw ErrorFactory.create(ErrorCategory.CORE, "OAuthClientId must be set to build the authorization URL.");
        StringBuilder url = new StringBuilder(settings.getAuthorizeUrl());
        // Appends with & when the authorization URL already has a query.
        char separator = settings.getAuthorizeUrl().indexOf('?') < 0 ? '?' : '&';
        // Lower-cased under Locale.ROOT so that the default locale cannot change the letters.
        url.append(separator).append("response_type=").append(value(StringUtil.defaultIfEmpty(context.getInput("response_type"), "code").toLowerCase(Locale.ROOT), encode));
        url.append("&client_id=").append(value(settings.getClientId(), encode));
        // redirect_uri is left out when no callback URL is given.
        if(!StringUtil.isEmpty(settings.getCallbackUrl()))
            url.append("&redirect_uri=").append(value(settings.getCallbackUrl(), encode));
        // With encode set, names are encoded as well as values; without it, both go in as they
        // stand.
        for(Map.Entry<String, String> parameter : settings.getParameters().entrySet())
            url.append('&').append(value(parameter.getKey(), encode)).append('=').append(value(parameter.getValue(), encode));
        return url.toString();
    }

    private static String value(String s, boolean encode)
    {
        return encode ? StringUtil.encodeOAuth(s) : s;
    }
}
