package EvneVel;

/**
 * The temporary keys a signed request gave: access key, secret key, session token, the role they
 * act as, and their expiry (as 2024-01-31T12:00:00Z).
 */
public class SignedCredentials
{
    /**
     * Final fields and no setters: the values never change after construction.
     */
    private final String accessKey;
    private final String secretKey;
    private final String sessionToken;
    private final String roleArn;
    private final String expiration;

    /**
     * Values are stored as given, with no null checks. expiration stays text and is never parsed.
     */
    public SignedCredentials(String accessKey, String secretKey, String sessionToken, String roleArn, String expiration)
    {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
        this.roleArn = roleArn;
        this.expiration = expiration;
    }

    public String accessKey()
    {
        return accessKey;
    }

    public String secretKey()
    {
        return secretKey;
    }

    public String sessionToken()
    {
        return sessionToken;
    }

    public String roleArn()
    {
        return roleArn;
    }

    public String expiration()
    {
        return expiration;
    }
}
