/*
 * Stand-in for AWS Lake Formation's AssumeDecoratedRoleWithSAML (POST https://lakeformation.
 * <region>.amazonaws.com/AssumeDecoratedRoleWithSAML), reached through the driver's
 * LakeFormationEndpointOverride setting. It takes the JSON {RoleArn, PrincipalArn, SAMLAssertion}
 * with an x-amz-date of the form 20240131T120000Z, and a SAML response that gives the role through
 * the provider; it answers with the keys it hands out, a new session token and an expiry
 * DurationSeconds (3600 unless given) ahead, in seconds since 1970, as the service's JSON. For
 * tests and tries only.
 */
package aws;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import java.time.Instant;

public class LakeFormationEndpoint extends StandIn
{
    public LakeFormationEndpoint(String accessKey, String secretKey)
        throws Exception
    {
        super(accessKey, secretKey);
    }

    @Override
    protected void handle(HttpExchange exchange, String body)
        throws Exception
    {
        // A body that is not JSON makes json throw, which StandIn answers with 500 where the
        // service gives a 400.
        JsonNode request = json(body);
        if(!exchange.getRequestURI().getPath().equals("/AssumeDecoratedRoleWithSAML") || !String.valueOf(exchange.getRequestHeaders().getFirst("x-amz-date")).matches("\\d{8}T\\d{6}Z"))
            answer(exchange, 400, "application/json", "{\"__type\":\"InvalidInputException\",\"message\":\"Not an AssumeDecoratedRoleWithSAML request of this time.\"}");
        else if(!grants(request.path("SAMLAssertion").asText(), request.path("RoleArn").asText(null), request.path("PrincipalArn").asText(null)))
            answer(exchange, 400, "application/json", "{\"__type\":\"InvalidInputException\",\"message\":\"The SAML assertion does not give the role.\"}");
        else
            answer(exchange, 200, "application/json", "{\"AccessKeyId\":\"" + accessKey + "\",\"SecretAccessKey\":\"" + secretKey + "\",\"SessionToken\":\"" + token() + "\",\"Expiration\":"
                + (Instant.now().toEpochMilli() / 1000.0 + request.path("DurationSeconds").asLong(3600)) + "}");
    }
}
