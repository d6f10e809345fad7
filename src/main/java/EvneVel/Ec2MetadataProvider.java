package EvneVel;

/**
 * The temporary keys of the IAM role of the EC2 instance the program runs on, from the instance
 * metadata service (IMDSv2: a session token, then the role's name and its keys) at
 * http://169.254.169.254, or at EC2MetadataEndpointOverride when it is set.
 */
public class Ec2MetadataProvider extends CredentialProvider
{
    @Override
    public void authenticate(ProviderContext context, PropertyMap map) throws QueryException
    {
        // Trailing slashes are stripped so that an override ending in "/" does not give
        // "//latest/..." in the paths below.
        String base = StringUtil.defaultIfEmpty(map.get("EC2MetadataEndpointOverride"), "http://169.254.169.254").replaceAll("/+$", "");
        HttpRequest request = new HttpRequest(map, context.getHttpClient());
        prepareRequest(request);
        request.setUrl(base + "/latest/api/token");
        // The session token is asked to live 21600 seconds (6 hours).
        request.setHeader("X-aws-ec2-metadata-token-ttl-seconds", "21600");
        String token = sendRequest(request, "PUT", null, null, false).trim();

        request = new HttpRequest(map, context.getHttpClient());
        prepareRequest(request);
        request.setHeader("X-aws-ec2-metadata-token", token);
        request.setUrl(base + "/latest/meta-data/iam/security-credentials/");
        String[] roles = StringUtil.split(sendRequest(request, "GET", null, null, false), true, "\n", true);
        // An instance with no IAM role lists nothing here.
        if(roles.length == 0)
            throw ExceptionFactory.error("The EC2 instance has no IAM role.");
        // Only the first role listed is used. The request still carries the session token header
        // set above.
        request.setUrl(base + "/latest/meta-data/iam/security-credentials/" + roles[0]);
        sendRequest(request, "GET", null, null, true);
    }
}
