/*
 * Runs the XML driver against one document in an S3-compatible proxy under each AWS authentication
 * scheme. For each scheme it checks that a good login reads three book rows and that a bad one
 * fails with the expected message. The class fixture starts the proxy once, creates a randomly
 * named bucket and uploads the shared library document. Every test builds its connection string
 * through connect, then counts rows with books or captures the failure text with refusal. The aws
 * endpoint fixtures are opened in try-with-resources, so they close when each test ends. Other
 * tests call the profile parser, the Roles Anywhere signer and the credential resolver directly to
 * check key names, the Authorization header and cached keys.
 */
package EvneVel;

import static org.junit.Assert.*;

import aws.CognitoEndpoint;
import aws.InstanceMetadata;
import aws.LakeFormationEndpoint;
import aws.RolesAnywhereEndpoint;
import aws.SignInPages;
import aws.StsEndpoint;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import software.amazon.awssdk.core.sync.RequestBody;

/**
 * Each AuthScheme of AwsCredentialResolver reading a document of s3proxy (which knows only the keys
 * the stand-ins of stubs/aws hand out) through the driver, and the rules of the credential cache,
 * the profiles, the SAML sign-in form and the Roles Anywhere signature.
 */
public class AwsCredentialsTest
{
    /**
     * Role passed as AWSRoleARN. The SAML sign-in pages are also registered with it, so the SAML
     * response carries the same role.
     */
    static final String ROLE = "arn:aws:iam::111122223333:role/Reader";
    static final String PROVIDER = "arn:aws:iam::111122223333:saml-provider/Idp";
    /**
     * The caller's long-term keys, which sts() registers. The trailing semicolon lets more
     * settings be appended directly.
     */
    static final String USER_KEYS = "AWSAccessKey=AKIAUSER;AWSSecretKey=user-secret;";
    /**
     * A token with the three dot-separated base64url parts of a JWT, with a subject claim in the
     * payload. "not-a-token" is the form the web identity and Keycloak tests expect to be refused.
     */
    static final String JWT = Base64.getUrlEncoder().encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
        + Base64.getUrlEncoder().encodeToString("{\"sub\":\"ann\"}".getBytes(StandardCharsets.UTF_8)) + ".c2ln";

    /**
     * Set once per class run. "aws" plus 20 hex characters makes a 23-character lowercase name,
     * inside S3's bucket-name rules, and keeps repeated runs from colliding.
     */
    static String bucket;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startStore()
        throws Exception
    {
        S3StoreTest.startProxy();
        bucket = "aws" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        S3StoreTest.s3.createBucket(r -> r.bucket(bucket));
        S3StoreTest.s3.putObject(r -> r.bucket(bucket).key("library.xml"), RequestBody.fromString(BlobStoreTest.LIBRARY));
    }

    @AfterClass
    public static void stopStore()
        throws Exception
    {
        S3StoreTest.stopProxy();
    }

    /**
     * The store-specific settings come first and the caller's settings are appended last, so a
     * caller only adds authentication options.
     */
    static Connection connect(String settings)
        throws SQLException
    {
        return DriverManager.getConnection("jdbc:xml:ConnectionType=Amazon S3;URI=s3://" + bucket + "/library.xml;StorageBaseURL=" + S3StoreTest.endpoint + ";" + settings);
    }

    static int books(String settings)
        throws SQLException
    {
        return BlobStoreTest.rows(connect(settings), "SELECT * FROM book").size();
    }

    /**
     * A failed login may surface at getConnection or at the first query. The lambda covers both,
     * and the message is returned so callers can check for a substring.
     */
    static String refusal(String settings)
    {
        return assertThrows(SQLException.class, () -> connect(settings).createStatement().executeQuery("SELECT * FROM sys_tables")).getMessage();
    }

    /**
     * The user AKIAUSER/user-secret and an MFA device whose accepted code is 123456. The
     * _accesskey check in temporaryKeysAreKeptUntilTheyExpire shows that the keys this endpoint
     * hands out are the proxy's own.
     */
    static StsEndpoint sts()
        throws Exception
    {
        return new StsEndpoint(S3StoreTest.ACCESS_KEY, S3StoreTest.SECRET_KEY).caller("AKIAUSER", "user-secret").mfaDevice("arn:aws:iam::111122223333:mfa/ann", "123456");
    }

    @Test
    public void keysInTheSettingsAndTemporaryKeys()
        throws Exception
    {
        // The secret is left open so each assertion can supply the right, the wrong or no value.
        String keys = "AWSAccessKey=" + S3StoreTest.ACCESS_KEY + ";AWSSecretKey=";
        assertEquals(3, books("AuthScheme=AwsRootKeys;" + keys + S3StoreTest.SECRET_KEY));
        assertEquals(3, books("AuthScheme=AwsTempCredentials;AWSSessionToken=token;" + keys + S3StoreTest.SECRET_KEY));
        assertTrue(refusal("AuthScheme=AwsRootKeys;" + keys + "wrong").contains("403 Forbidden"));
        // With no access key, the driver fails with its own message before any request reaches the
        // proxy.
        assertTrue(refusal("AuthScheme=AwsRootKeys").contains("An Access Key must be specified."));
    }

    @Test
    public void iamRolesWithAndWithoutMfaForS3AndHttp()
        throws Exception
    {
        try(StsEndpoint sts = sts())
        {
            String role = "AuthScheme=AwsIAMRoles;AWSRoleARN=" + ROLE + ";STSEndpointOverride=" + sts.getUrl() + ";" + USER_KEYS;
            String mfa = "MFASerialNumber=arn:aws:iam::111122223333:mfa/ann;MFAToken=";
            assertEquals(3, books(role));
            assertEquals(3, books(role + mfa + "123456"));
            assertTrue(refusal(role + mfa + "654321").contains("MultiFactorAuthentication failed"));
            // Changing the user's secret makes STS reject the caller's signature, before any role
            // is assumed.
            assertTrue(refusal(role.replace("user-secret", "wrong")).contains("SignatureDoesNotMatch"));
            // GetSessionToken with MFA where there is no role.
            assertEquals(3, books("AuthScheme=AwsRootKeys;STSEndpointOverride=" + sts.getUrl() + ";" + USER_KEYS + mfa + "123456"));
            Connection http = DriverManager.getConnection("jdbc:xml:URI=" + S3StoreTest.endpoint + "/" + bucket + "/library.xml;" + role);
            assertEquals(3, BlobStoreTest.rows(http, "SELECT * FROM book").size());
        }
    }

    @Test
    public void credentialsFileProfiles()
        throws Exception
    {
        File file = folder.newFile("credentials");
        // The default profile carries a wrong secret. "profile store" uses the prefixed header
        // form, and spaces around '=' vary between lines. A comment line and a blank line must be
        // skipped, and reader holds a role_arn.
        Files.writeString(file.toPath(), "[default]\naws_access_key_id = " + S3StoreTest.ACCESS_KEY + "\naws_secret_access_key = wrong\n\n# the store's keys\n[profile store]\n"
            + "aws_access_key_id=" + S3StoreTest.ACCESS_KEY + "\naws_secret_access_key=" + S3StoreTest.SECRET_KEY + "\nregion = us-west-2\n"
            + "[reader]\naws_access_key_id = AKIAUSER\naws_secret_access_key = user-secret\nrole_arn = " + ROLE + "\n");
        // The "profile store" header is found under the plain name store. File keys come back
        // under driver names: aws_access_key_id as AccessKey and region as Region.
        ProfileFile.Profile store = new ProfileFile(file.getPath()).profiles().get("store");
        assertEquals(S3StoreTest.ACCESS_KEY, store.get("AccessKey"));
        assertEquals("us-west-2", store.get("Region"));
        assertNull(store.get("RoleARN"));
        // The same role_arn key is exposed as AWSRoleARN, so the store profile's null RoleARN
        // above only shows that the store profile has no role.
        assertEquals(ROLE, new ProfileFile(file.getPath()).profiles().get("reader").get("AWSRoleARN"));

        String settings = "AuthScheme=AwsCredentialsFile;AWSCredentialsFile=" + file.getPath() + ";AWSCredentialsFileProfile=";
        assertEquals(3, books(settings + "store"));
        assertTrue(refusal(settings + "default").contains("403 Forbidden"));
        assertTrue(refusal(settings + "none").contains("Couldn't find any configurations for profile [none]."));
        try(StsEndpoint sts = sts())
        {
            // The reader profile's keys are used to assume its role through STS.
            assertEquals(3, books(settings + "reader;STSEndpointOverride=" + sts.getUrl()));
        }
    }

    @Test
    public void ec2RolesAndWebIdentity()
        throws Exception
    {
        // The metadata endpoint serves role "reader" with the proxy's keys.
        try(InstanceMetadata ec2 = new InstanceMetadata("reader", S3StoreTest.ACCESS_KEY, S3StoreTest.SECRET_KEY); StsEndpoint sts = sts())
        {
            assertEquals(3, books("AuthScheme=AwsEC2Roles;EC2MetadataEndpointOverride=" + ec2.getUrl()));
            String web = "AuthScheme=AwsWebIdentity;AWSRoleARN=" + ROLE + ";STSEndpointOverride=" + sts.getUrl() + ";AWSWebIdentityToken=";
            assertEquals(3, books(web + JWT));
            assertTrue(refusal(web + "not-a-token").contains("InvalidIdentityToken"));
        }
    }

    @Test
    public void aKeycloakTokenGivesKeysThatAssumeTheRole()
        throws Exception
    {
        try(StsEndpoint sts = sts())
        {
            String keycloak = "AuthScheme=Keycloak;KeycloakRealmURL=http://127.0.0.1:1/realms/r;AWSRoleARN=" + ROLE + ";STSEndpointOverride=" + sts.getUrl() + ";OAuthAccessToken=";
            assertEquals(3, books(keycloak + JWT));
            assertTrue(refusal(keycloak + "not-a-token").contains("InvalidIdentityToken"));
        }
    }

    @Test
    public void rolesAnywhereSignsWithTheCertificatesKey()
        throws Exception
    {
        for(String algorithm : new String[] {"RSA", "EC"})
        {
            File store = new File(folder.getRoot(), algorithm + ".p12");
            // Creates a self-signed key pair of the loop's algorithm in a PKCS12 keystore, valid
            // for two days. Merging stderr into stdout lets the output go to one stream.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ra", "-keyalg", algorithm, "-dname", "CN=driver",
                "-validity", "2", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit").redirectErrorStream(true).start();
            // The keystore is read next, so keytool must have finished.
            assertTrue(keytool.waitFor(60, TimeUnit.SECONDS));
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(new FileInputStream(store), "changeit".toCharArray());
            X509Certificate certificate = (X509Certificate) keys.getCertificate("ra");
            File cert = pem(algorithm + ".crt", "CERTIFICATE", certificate.getEncoded());
            // PKCS#8 encoding, hence the plain "PRIVATE KEY" armour.
            File key = pem(algorithm + ".key", "PRIVATE KEY", keys.getKey("ra", "changeit".toCharArray()).getEncoded());
            // A fresh key of the same algorithm that does not belong to the certificate, so
            // signatures made with it must be refused.
            File other = pem(algorithm + "-other.key", "PRIVATE KEY", KeyPairGenerator.getInstance(algorithm).generateKeyPair().getPrivate().getEncoded());
            try(RolesAnywhereEndpoint service = new RolesAnywhereEndpoint(S3StoreTest.ACCESS_KEY, S3StoreTest.SECRET_KEY, certificate))
            {
                String settings = "AuthScheme=AwsIAMRolesAnywhere;AWSRoleARN=" + ROLE + ";AWSTrustAnchorARN=arn:aws:rolesanywhere:us-east-1:111122223333:trust-anchor/t"
                    + ";AWSProfileARN=arn:aws:rolesanywhere:us-east-1:111122223333:profile/p;RolesAnywhereEndpointOverride=" + service.getUrl() + ";AWSCertificate=" + cert + ";AWSPrivateKey=";
                assertEquals(3, books(settings + key));
                assertTrue(refusal(settings + other).contains("The signature does not match."));
                // Builds the signed request from the connection's resolved configuration without
                // sending it, so the header can be inspected.
                SignedRequest signed = RolesAnywhereSigner.buildSignedRequest(SignableRequest.of(new ConnectionInfo(((XmlConnection) connect(settings + key)).getConfiguration())));
                // The algorithm name maps EC to ECDSA. The credential starts with the
                // certificate's serial number in decimal, then an eight-digit date and the
                // rolesanywhere scope, and the signature must be lowercase hex.
                assertTrue(signed.getHeaders().get("Authorization").matches("AWS4-X509-" + (algorithm.equals("EC") ? "ECDSA" : "RSA") + "-SHA256 Credential="
                    + certificate.getSerialNumber() + "/\\d{8}/us-east-1/rolesanywhere/aws4_request, SignedHeaders=content-type;host;x-amz-date;x-amz-x509, Signature=[0-9a-f]+"));
            }
        }
    }

    /**
     * Wraps DER bytes in PEM armour. The MIME encoder breaks the base64 into lines of at most 76
     * characters.
     */
    private File pem(String name, String type, byte[] der)
        throws Exception
    {
        File file = new File(folder.getRoot(), name);
        Files.writeString(file.toPath(), "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n");
        return file;
    }

    @Test
    public void samlSignInsThroughStsOrLakeFormation()
        throws Exception
    {
        try(SignInPages pages = new SignInPages().user("ann", "pw", ROLE, PROVIDER); StsEndpoint sts = sts();
            LakeFormationEndpoint lakeFormation = new LakeFormationEndpoint(S3StoreTest.ACCESS_KEY, S3StoreTest.SECRET_KEY))
        {
            // Each row holds the scheme, the path appended to the sign-in pages' URL, and the
            // provider name expected in the refusal. Because the path is spliced into the
            // connection string, the AzureAD row's ";SSOProperties='ClientId=app'" becomes a
            // separate setting. The message uses "Azure AD" with a space.
            String[][] logins = {{"ADFS", "/adfs/ls/IdpInitiatedSignOn.aspx", "ADFS"}, {"PingFederate", "/idp/startSSO.ping?PartnerSpId=urn:amazon:webservices", "PingFederate"},
                {"Okta", "/home/amazon_aws/0oa1/272", "Okta"}, {"AzureAD", "/contoso/oauth2/token;SSOProperties='ClientId=app'", "Azure AD"}};
            for(String[] login : logins)
            {
                // The role and the SAML provider are those the SAML response gives.
                String settings = "AuthScheme=" + login[0] + ";User=ann;STSEndpointOverride=" + sts.getUrl() + ";SSOLoginURL=" + pages.getUrl() + login[1] + ";Password=";
                assertEquals(login[0], 3, books(settings + "pw"));
                // The same SAML login must also work when the keys come through Lake Formation
                // instead of STS.
                assertEquals(login[0], 3, books(settings + "pw;UseLakeFormation=true;LakeFormationEndpointOverride=" + lakeFormation.getUrl()));
                String refusal = refusal(settings + "wrong");
                assertTrue(refusal, refusal.contains("Unable to retrieve the SAML response from the " + login[2] + " identity provider."));
            }
        }
    }

    @Test
    public void cognitoBasicAndSrpSignIns()
        throws Exception
    {
        // One endpoint serves both the user pool and the identity pool, so both override settings
        // take its URL.
        try(CognitoEndpoint cognito = new CognitoEndpoint("us-east-1_Pool", "app", "us-east-1:identities", S3StoreTest.ACCESS_KEY, S3StoreTest.SECRET_KEY).user("ann", "pw"))
        {
            for(String scheme : new String[] {"AwsCognitoBasic", "AwsCognitoSrp"})
            {
                String settings = "AuthScheme=" + scheme + ";User=ann;AWSUserPoolId=us-east-1_Pool;AWSUserPoolClientAppId=app;AWSIdentityPoolId=us-east-1:identities;CognitoIdpEndpointOverride="
                    + cognito.getUrl() + ";CognitoIdentityEndpointOverride=" + cognito.getUrl() + ";Password=";
                assertEquals(3, books(settings + "pw"));
                assertTrue(refusal(settings + "wrong").contains("Unable to retrieve the temporary AWS credentials from AWS Cognito."));
            }
        }
    }

    @Test
    public void temporaryKeysAreKeptUntilTheyExpire()
        throws Exception
    {
        try(StsEndpoint sts = sts())
        {
            Connection conn = connect("AuthScheme=AwsIAMRoles;AWSRoleARN=" + ROLE + ";STSEndpointOverride=" + sts.getUrl() + ";" + USER_KEYS);
            BlobStoreTest.rows(conn, "SELECT * FROM book");
            BlobStoreTest.rows(conn, "SELECT * FROM book");
            // Two queries made only one STS call, so the assumed keys were cached for the
            // connection.
            assertEquals(1, sts.getCalls());
            assertEquals(S3StoreTest.ACCESS_KEY, ((XmlConnection) conn).getConfiguration().get("_accesskey"));
            ConnectionInfo info = new ConnectionInfo(((XmlConnection) conn).getConfiguration());
            PropertyBag props = new PropertyBag();
            // With UseOriginalCredentials set, the resolver is driven directly:
            // applyCredentialProperties fills props from the connection info, then
            // assumeRoleCredentials writes its output into request.
            props.set("UseOriginalCredentials", "true");
            AwsCredentialResolver.applyCredentialProperties(props, info);
            CredentialRequest request = new CredentialRequest();
            AwsCredentialResolver.assumeRoleCredentials(request, info, props);
            // The token packs the key, the secret and the session token as one setting string.
            assertTrue(request.getOutputProperties().get("credentialstoken").startsWith("_accesskey=" + S3StoreTest.ACCESS_KEY + ";_secretkey=" + S3StoreTest.SECRET_KEY + ";_sessiontoken="));
            long expiresIn = Long.parseLong(request.getOutputProperties().get("credentialsexpiresin"));
            // The remaining lifetime must lie in (3590000, 3600000], so only a little of the full
            // duration may have passed.
            assertTrue(expiresIn > 3590000 && expiresIn <= 3600000);
            // Keys that expire within two minutes are fetched again.
            conn = connect("AuthScheme=AwsIAMRoles;AWSRoleARN=" + ROLE + ";STSEndpointOverride=" + sts.getUrl() + ";TemporaryTokenDuration=60;" + USER_KEYS);
            BlobStoreTest.rows(conn, "SELECT * FROM book");
            // The count is taken after the first query, so the check below covers only the second
            // query.
            int calls = sts.getCalls();
            BlobStoreTest.rows(conn, "SELECT * FROM book");
            assertTrue(sts.getCalls() > calls);
        }
    }
}
