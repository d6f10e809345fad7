package EvneVel;

/**
 * The identity provider a SAML sign-in goes to.
 */
public enum IdentityProvider
{
    /**
     * Any other or empty AuthScheme maps to NONE.
     */
    NONE,
    OKTA,
    ADFS,
    AZURE_AD,
    PING_FEDERATE
}
