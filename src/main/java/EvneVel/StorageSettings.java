package EvneVel;

/**
 * The settings an ExternalStorage reads: its handler's options, looked up without regard to case,
 * with the values of a multi-valued input as name#1, name#2, ...; the connection's log; and its
 * permissions (ProviderPermissions), which a store demands before it reads a local file. Under an
 * AWS AuthScheme, AccessKey, SecretKey and SecurityToken are the keys AwsCredentialResolver
 * yields once resolveCredentials has run.
 */
public class StorageSettings extends ConnectionSettings
{
    /**
     * Each name has commas on both sides, so a lookup of ",name," matches only a whole name.
     */
    private static final String AWS_SCHEMES = ",awsrootkeys,awstempcredentials,awscredentialsfile,awsiamroles,awsec2roles,awswebidentity,"
        + "awsiamrolesanywhere,adfs,okta,pingfederate,azuread,keycloak,awscognitobasic,awscognitosrp,";

    private final ConnectionOptions options;
    private final PropertyBag values = new PropertyBag();
    private PropertyBag credentials;

    public StorageSettings(ConnectionOptions options)
    {
        // There is no configuration; values come from values and options.
        super(null);
        this.options = options;
    }

    /**
     * The value of the setting; under AuthScheme=OAuth, the request inputs token and version are
     * the connection's OAuthAccessToken and OAuthVersion when they are not given.
     */
    @Override
    public String getProperty(String name)
    {
        // Once resolveCredentials has set them, the resolved keys win for these three names.
        if(credentials != null && (name.equalsIgnoreCase("AccessKey") || name.equalsIgnoreCase("SecretKey") || name.equalsIgnoreCase("SecurityToken")))
            return credentials.get(name);
        String value = values.count(name) > 0 ? values.get(name) : options.getProperty(name);
        // The OAuth fallbacks apply only when no value was found.
        if(value == null && StringUtil.equalsIgnoreCase(options.getProperty("AuthScheme"), "OAuth"))
        {
            if(name.equalsIgnoreCase("token"))
                return options.getProperty("OAuthAccessToken");
            if(name.equalsIgnoreCase("version"))
                return options.getProperty("OAuthVersion");
        }
        return value;
    }

    /**
     * Sets the value for these settings, and in the handler's options, for the life of the
     * connection when they are its settings.
     */
    @Override
    public void set(String name, String value)
    {
        // Written here and into the options, so the handler sees the value too.
        values.setAt(name, value, 0);
        options.set(name, value);
    }

    /**
     * Under an AWS AuthScheme, resolves the keys requests are signed with: temporary ones are
     * fetched (AssumeRole, Roles Anywhere) when they are needed and those kept have expired.
     */
    public void resolveCredentials() throws QueryException
    {
        // Cleared first, so a non-AWS scheme or a failure below leaves no keys and getProperty
        // reads the settings.
        credentials = null;
        if(AWS_SCHEMES.indexOf("," + StringUtil.normalize(get("AuthScheme")) + ",") < 0)
            return;
        PropertyBag props = new PropertyBag();
        // New keys are fetched only when both checks hold.
        if(AwsCredentialResolver.writesCredentialsToDownloads(this) && AwsCredentialResolver.credentialsExpired(this))
        {
            // With this flag the resolver reads the original keys to assume the role with.
            props.set("UseOriginalCredentials", "true");
            AwsCredentialResolver.applyCredentialProperties(props, this);
            AwsCredentialResolver.assumeRoleCredentials(new CredentialRequest(), this, props);
            // A fresh bag keeps the flag and the original keys out of credentials.
            props = new PropertyBag();
        }
        AwsCredentialResolver.applyCredentialProperties(props, this);
        credentials = props;
    }

    public String getOrDefault(String name, String defaultValue)
    {
        return StringUtil.defaultIfEmpty(get(name), defaultValue);
    }

    /**
     * The value at the index (from 0) of a multi-valued input; the plain name is its first value.
     */
    public String getAt(String name, int index)
    {
        // Index 0 reads name#1, index 1 reads name#2. Only index 0 falls back to the plain name.
        String value = get(name + "#" + (index + 1));
        return value == null && index == 0 ? get(name) : value;
    }

    public int getCount(String name)
    {
        int count = 0;
        while(get(name + "#" + (count + 1)) != null)
            count++;
        // Counting stops at the first gap: name#1 and name#3 count 1. A plain name alone counts 1.
        return count == 0 && get(name) != null ? 1 : count;
    }

    public String getConfigValue(String name)
    {
        return get(name);
    }

    /**
     * The root of the store's nodes: none, as a node's path is the store's own.
     */
    public String getStorageId()
    {
        // Empty, so node paths are not prefixed.
        return "";
    }

    /**
     * The settings a request is made with (CustomHeaders, Timeout, ...).
     */
    public StorageSettings getEnvironment()
    {
        return this;
    }

    /**
     * The settings OAuth signing reads (token, OAuthAccessTokenSecret, OAuthClientId, ...).
     */
    public StorageSettings getOAuthContext()
    {
        return this;
    }

    public StorageSettings getSecurityContext()
    {
        return this;
    }

    /**
     * Fails unless ProviderPermissions gives the permission the operation needs.
     */
    public void demand(String permission, String operation) throws QueryException
    {
        checkAccess(permission, operation);
    }
}
