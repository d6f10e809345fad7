/*
 * Maps the AuthScheme setting to an IdentityProvider, copies the SSOProperties pairs into a
 * property bag for the sign-in, and gives each provider its display name. detect and configure
 * read the same ConnectionSettings independently, so either can be called first.
 */
package EvneVel;

import java.util.Map;

/**
 * The identity provider of a connection's AuthScheme (Okta, ADFS, AzureAD, PingFederate), and the
 * settings its sign-in reads.
 */
public class IdentityProviderResolver
{
    public static IdentityProvider detect(ConnectionSettings settings) throws QueryException
    {
        // An unset AuthScheme becomes "", so the comparisons below never receive null.
        String scheme = StringUtil.defaultIfEmpty(settings.get("AuthScheme"), "");
        // Matching ignores case: "okta" and "OKTA" both give OKTA.
        if(scheme.equalsIgnoreCase("Okta"))
            return IdentityProvider.OKTA;
        if(scheme.equalsIgnoreCase("ADFS"))
            return IdentityProvider.ADFS;
        if(scheme.equalsIgnoreCase("AzureAD"))
            return IdentityProvider.AZURE_AD;
        if(scheme.equalsIgnoreCase("PingFederate"))
            return IdentityProvider.PING_FEDERATE;
        // Any unrecognised scheme gives NONE.
        return IdentityProvider.NONE;
    }

    /**
     * Copies the pairs of SSOProperties (Name=value;...), such as ClientId or Tenant, into the bag.
     */
    public static void configure(ConnectionSettings settings, PropertyBag props) throws QueryException
    {
        // When SSOProperties is unset or empty, nothing is copied and the bag keeps its values.
        if(StringUtil.isEmpty(settings.get("SSOProperties")))
            return;
        try
        {
            for(Map.Entry<String, String> pair : ConfigParser.parseProperties(settings.get("SSOProperties")).entrySet())
                props.set(pair.getKey(), pair.getValue());
        }
        catch(Exception ex)
        {
            // Failures from parsing or from setting a value leave through ExceptionWrapper.wrap,
            // to match the QueryException signature.
            throw ExceptionWrapper.wrap(ex);
        }
    }

    public static String providerName(IdentityProvider provider)
    {
        switch(provider)
        {
            case OKTA:
                return "Okta";
            case ADFS:
                return "ADFS";
            case AZURE_AD:
                return "Azure AD";
            case PING_FEDERATE:
                return "PingFederate";
            default:
                // NONE has no display name.
                return "";
        }
    }
}
