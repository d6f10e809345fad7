/*
 * Stand-in for the EC2 instance metadata service (http://169.254.169.254) of an instance with an
 * IAM role, reached through the driver's EC2MetadataEndpointOverride setting. It speaks IMDSv2: a
 * PUT to /latest/api/token with a TTL gives a session token, and only requests carrying one it gave
 * (X-aws-ec2-metadata-token) get the role's name at /latest/meta-data/iam/security-credentials/ and
 * its keys below it: those it hands out, a new session token, and an expiry six hours ahead. For
 * tests and tries only.
 */
package aws;

import com.sun.net.httpserver.HttpExchange;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceMetadata extends StandIn
{
    private static final String CREDENTIALS = "/latest/meta-data/iam/security-credentials/";

    private final String role;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public InstanceMetadata(String role, String accessKey, String secretKey)
        throws Exception
    {
        super(accessKey, secretKey);
        this.role = role;
    }

    @Override
    protected void handle(HttpExchange exchange, String body)
        throws Exception
    {
        String path = exchange.getRequestURI().getPath();
        String ttl = exchange.getRequestHeaders().getFirst("X-aws-ec2-metadata-token-ttl-seconds");
        if(path.equals("/latest/api/token") && exchange.getRequestMethod().equals("PUT") && ttl != null && ttl.matches("\\d+") && Integer.parseInt(ttl) <= 21600)
        {
            String token = token();
            // Tokens kept here never expire, unlike IMDSv2, where a token stops working once its
            // TTL has passed.
            tokens.add(token);
            answer(exchange, 200, "text/plain", token);
        }
        else if(!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("X-aws-ec2-metadata-token"))))
            answer(exchange, 401, "text/plain", "");
        else if(path.equals(CREDENTIALS))
            answer(exchange, 200, "text/plain", role);
        else if(path.equals(CREDENTIALS + role))
            answer(exchange, 200, "application/json", "{\"Code\":\"Success\",\"Type\":\"AWS-HMAC\",\"AccessKeyId\":\"" + accessKey + "\",\"SecretAccessKey\":\"" + secretKey
                + "\",\"Token\":\"" + token() + "\",\"Expiration\":\"" + expiry(21600) + "\"}");
        else
            answer(exchange, 404, "text/plain", "");
    }
}
