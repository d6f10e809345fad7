package EvneVel;

import java.net.URI;
import java.util.List;
import java.util.Map;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.http.ContentStreamProvider;
import software.amazon.awssdk.http.SdkHttpMethod;
import software.amazon.awssdk.http.SdkHttpRequest;
import software.amazon.awssdk.http.auth.aws.signer.AwsV4HttpSigner;

/**
 * Signs a request with an access key and secret key as AWS Signature Version 4 asks (service s3,
 * the request's Region, unless others are given), through the AWS SDK's signer: adds its date,
 * payload hash and Authorization headers to the request, and the request's SecurityToken when
 * the keys are temporary.
 */
public class AccessKeySigner
{
    public static void sign(HttpRequest request, String accessKey, String secretKey, String url, String method, String body)
    {
        // The service is s3 and the region is the one the request holds.
        sign(request, "s3", request.getRegion(), accessKey, secretKey, url, method, body);
    }

    public static void sign(HttpRequest request, String service, String region, String accessKey, String secretKey, String url, String method, String body)
    {
        SdkHttpRequest unsigned = SdkHttpRequest.builder().uri(URI.create(url)).method(SdkHttpMethod.fromValue(method)).build();
        // A token means temporary keys, and it is signed in as session credentials. Without one,
        // the basic keys are used.
        String token = request.getSecurityToken();
        // The body is hashed as UTF-8, so the bytes actually sent must be this same string or the
        // signature fails.
        SdkHttpRequest signed = AwsV4HttpSigner.create().sign(r -> r
            .identity(StringUtil.isEmpty(token) ? AwsBasicCredentials.create(accessKey, secretKey) : AwsSessionCredentials.create(accessKey, secretKey, token))
            .request(unsigned)
            .payload(ContentStreamProvider.fromUtf8String(body))
            .putProperty(AwsV4HttpSigner.SERVICE_SIGNING_NAME, service)
            .putProperty(AwsV4HttpSigner.REGION_NAME, region)).request();
        // Host is left out of the copied headers. Only the first value of each signed header is
        // copied.
        for(Map.Entry<String, List<String>> header : signed.headers().entrySet())
            if(!header.getKey().equalsIgnoreCase("Host"))
                request.addHeader(header.getKey(), header.getValue().get(0));
    }
}
