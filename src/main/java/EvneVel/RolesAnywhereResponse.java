/*
 * Reads the JSON body of a CreateSession answer into signed credentials. The access key, secret
 * key, session token and expiration come from the credentials object of the first credentialSet
 * entry, and the role ARN comes from that entry itself.
 */
package EvneVel;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The answer of IAM Roles Anywhere's CreateSession: the keys of its first credential set.
 */
public class RolesAnywhereResponse extends SignedCredentials
{
    private RolesAnywhereResponse(String accessKey, String secretKey, String sessionToken, String roleArn, String expiration)
    {
        super(accessKey, secretKey, sessionToken, roleArn, expiration);
    }

    public static RolesAnywhereResponse fromHttp(String answer) throws QueryException
    {
        // path does not throw on a missing member, and asText(null) then turns any absent value
        // into null.
        JsonNode set = JsonBuilder.read(answer).path("credentialSet").path(0);
        JsonNode keys = set.path("credentials");
        return new RolesAnywhereResponse(keys.path("accessKeyId").asText(null), keys.path("secretAccessKey").asText(null),
            keys.path("sessionToken").asText(null), set.path("roleArn").asText(null), keys.path("expiration").asText(null));
    }
}
