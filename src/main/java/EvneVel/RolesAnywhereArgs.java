package EvneVel;

/**
 * What a Roles Anywhere CreateSession request is made of, from the connection's settings: the
 * certificate and private key (AWSCertificate, AWSPrivateKey: a PEM file, PEM text or Base64 of
 * it, with their passwords), the region's code, the trust anchor, profile and role (AWSTrustAnchorARN,
 * AWSProfileARN, AWSRoleARN), the session's length (AWSSessionDuration) and the time of the
 * request, in UTC.
 */
public class RolesAnywhereArgs
{
    private final ConnectionSettings settings;
    /**
     * Taken once at construction, so every read of the request's time gives the same instant.
     */
    private final XmlRuntime timestamp = XmlRuntime.fromMillis(System.currentTimeMillis(), true);

    protected RolesAnywhereArgs(ConnectionSettings settings)
    {
        this.settings = settings;
    }

    public String getCertificate()
    {
        return settings.get("AWSCertificate");
    }

    public String getCertificatePassword()
    {
        return settings.get("AWSCertificatePassword");
    }

    public String getPrivateKey()
    {
        return settings.get("AWSPrivateKey");
    }

    public String getPrivateKeyPassword()
    {
        return settings.get("AWSPrivateKeyPassword");
    }

    public String getRegion()
    {
        // Region wins over AWSRegion when both are set.
        return AwsRegions.getRegion(StringUtil.defaultIfEmpty(settings.get("Region"), settings.get("AWSRegion")));
    }

    public String getTrustAnchorArn()
    {
        return settings.get("AWSTrustAnchorARN");
    }

    public String getProfileArn()
    {
        return settings.get("AWSProfileARN");
    }

    public String getRoleArn()
    {
        return settings.get("AWSRoleARN");
    }

    public int getSessionDuration()
    {
        // 3600 seconds, one hour, when AWSSessionDuration is not given.
        return StringUtil.toInt(settings.get("AWSSessionDuration"), 3600);
    }

    public XmlRuntime getTimestamp()
    {
        return timestamp;
    }
}
