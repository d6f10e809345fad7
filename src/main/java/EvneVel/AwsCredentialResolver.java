/*
 * Builds the AWS properties a provider connection needs from connection settings and an optional
 * credentials profile, picking one credential path from the auth scheme and the detected identity
 * provider. populateCredentialProperties first copies named settings, then branches to instance or
 * web identity, SAML federation, Cognito or static keys. The fetch helpers keep temporary keys in
 * the settings under _accesskey, _secretkey, _sessiontoken and _expires, and credentialsExpired
 * checks that cache before any refetch. assumeRoleCredentials fills the same cache keys from
 * AssumeRole or IAM Roles Anywhere and reports them on a request. The EC2 and Cognito refreshes
 * share one static lock.
 */
package EvneVel;

import java.net.URISyntaxException;
import java.util.Vector;

/**
 * Resolves AWS credentials and STS session data from connection settings.
 */
public class AwsCredentialResolver {

  /**
   * Settings copied under their own name by the second loop in populateCredentialProperties, where
   * a non-empty profile entry wins over the connection setting of the same name.
   */
  private static final String[] sessionPropertyNames = new String[] { //
      "MfaSerialNumber", //
      "MfaToken", //
      "TemporaryTokenDuration", //
      "AwsExternalId", //
      "AWSWebIdentityToken", //
      "PageSize", //
      "Timeout", //
      "Location", //
      "hidingrequest", //
      "hidingresponse" };

  /**
   * Settings that may be given with an AWS prefix or bare. For Region, AWSRegion from the settings
   * is tried first. The profile entry or the bare Region setting is used only when the prefixed
   * lookup left Region empty in props.
   */
  private static final String[] credentialPropertyNames = new String[] { //
      "AccessKey", //
      "SecretKey", //
      "Region", //
      "RoleARN", //
      "PrincipalARN", //
      "UseVirtualHosting" };

  /**
   * Static, so one monitor guards the EC2 and Cognito refreshes for every settings object in the
   * process. The cached values themselves live in each settings object.
   */
  private static final Object cacheLock = new Object();

  /**
   * Copies supported configuration values into provider connection properties.
   *
   * @param props connection properties receiving AWS settings
   * @param info source connection info
   * @throws QueryException when configuration is invalid
   */
  public static void applyCredentialProperties(PropertyBag props, ConnectionInfo info)
      throws QueryException {
    // Wraps the info in a ConnectionInfoSettings adapter so that the settings overload does all
    // the work.
    applyCredentialProperties(props, new ConnectionInfoSettings(info));
  }

  /**
   * Copies supported configuration values into provider connection properties.
   *
   * @param props connection properties receiving AWS settings
   * @param settings source connection settings
   * @throws QueryException when configuration is invalid
   */
  public static void applyCredentialProperties(PropertyBag props,
      ConnectionSettings settings) throws QueryException {
    // General properties are populated first, so values set by the credential step below overwrite
    // any entries of the same name.
    ConfigParser.populateProperties(props, settings.getConnectionInfo());
    populateCredentialProperties(props, settings);
  }

  /**
   * Resolves AWS credentials and applies the result into generated provider connection properties.
   *
   * @param props connection properties receiving AWS settings
   * @param info source connection info
   * @throws QueryException when no usable credentials can be determined
   */
  public static void populateCredentialProperties(PropertyBag props,
      ConnectionInfo info) throws QueryException {
    // Same adapter wrapping as applyCredentialProperties, but without the general property
    // population.
    populateCredentialProperties(props, new ConnectionInfoSettings(info));
  }

  /**
   * Resolves AWS credentials from settings and applies them to the generated provider properties.
   *
   * @param props connection properties receiving AWS settings
   * @param settings source connection settings
   * @throws QueryException when no usable credentials can be determined
   */
  public static void populateCredentialProperties(PropertyBag props,
      ConnectionSettings settings) throws QueryException {
    String authScheme = settings.get("authscheme");
    // The profile is read once and reused by every lookup below. A configured file that lacks the
    // requested profile throws before anything is copied.
    ProfileFile.Profile profile = readCredentialsProfile(settings);

    for (String n : credentialPropertyNames) {
      copySetting(settings, null, props, "AWS" + n, n);
      if (StringUtil.isEmpty(props.get(n))) {
        copySetting(settings, profile, props, n, n);
      }
    }

    // Here a non-empty profile value beats the setting, unlike the prefixed lookup in the loop
    // above, which ignores the profile.
    for (String n : sessionPropertyNames) {
      copySetting(settings, profile, props, n);
    }

    String stsEndpoint = StringUtil.defaultString(settings.get("STSEndpointOverride"), null);
    if (stsEndpoint != null) {
      stsEndpoint = ensureUrlScheme(stsEndpoint, "https://");
    }
    props.set("STSEndpointOverride", stsEndpoint);

    // Keycloak is treated as web identity. The OAuth access token becomes AWSWebIdentityToken, and
    // the flag set here makes webIdentityCreds true further down.
    if (StringUtil.isEqual(authScheme, "Keycloak")) {
      props.set("UseWebIdentityCredentials", "true");
      copySetting(settings, null, props, "oauthaccesstoken", "AWSWebIdentityToken");
    }

    if (!StringUtil.isEmpty(settings.get("_role_session_name"))) {
      props.set("_role_session_name", settings.get("_role_session_name"));
    }

    // Passes two empty lists, the JSON __type path and the ExpiredTokenException value, with
    // CONTAINS as the match mode.
    StringUtil.setFilter(props, new String[0], new String[0], new String[] { //
        "/json/__type" }, new String[] { //
        "ExpiredTokenException" }, "CONTAINS");

    // The branches below are exclusive and are checked in this order: instance roles or web
    // identity, then the four SAML identity providers, then Cognito, then static keys. The
    // static-key branch is skipped for AwsDataZoneIDC, which sets no keys here.
    IdentityProvider provider = IdentityProviderResolver.detect(settings);
    boolean useOriginal = StringUtil.toBoolean(props.get("UseOriginalCredentials"), false);
    boolean useEC2Roles = StringUtil.isEqual(authScheme, "AwsEC2Roles") || //
        getBooleanSetting(settings, profile, "UseEC2Roles", false);
    boolean webIdentityCreds = StringUtil.isEqual(authScheme, "AwsWebIdentity") || //
        StringUtil.toBoolean(props.get("UseWebIdentityCredentials"), false);

    if (useEC2Roles || webIdentityCreds) {
      // useEC2 holds only when writesCredentialsToDownloads is true and a session token is already
      // cached. In that case, unless UseOriginalCredentials is set, no fetch happens and the final
      // block applies the cached keys.
      boolean useEC2 = writesCredentialsToDownloads(settings) && !StringUtil.isEmpty(settings.get("_sessiontoken"));
      if (useOriginal || !useEC2) {
        props.set("Ec2Credentials", "true");

        CredentialProvider ec2Provider;
        // AwsEC2Roles or the UseEC2Roles flag selects the metadata provider. Web identity without
        // either of them uses the profile provider.
        if (useEC2Roles) {
          ec2Provider = new Ec2MetadataProvider();
        } else {
          ec2Provider = new Ec2ProfileProvider();
        }
        fetchEc2Credentials(settings, props, ec2Provider);
      }
    } else if ((provider == IdentityProvider.OKTA) || //
        (provider == IdentityProvider.ADFS) || //
        (provider == IdentityProvider.AZURE_AD) || //
        (provider == IdentityProvider.PING_FEDERATE)) {
      // The duration may come from the profile or the settings and is passed on as Duration before
      // the SAML exchange.
      if (!StringUtil.isEmpty(getSettingValue(settings, profile, "TemporaryTokenDuration"))) {
        props.set("Duration", getSettingValue(settings, profile, "TemporaryTokenDuration"));
      }
      props.set("TemporaryCredentials", "true");
      fetchSamlCredentials(settings, props);
    } else if (StringUtil.isEqual(authScheme, "AwsCognitoBasic") || //
        StringUtil.isEqual(authScheme, "AwsCognitoSrp")) {
      // Cognito only refreshes the cache in settings. The keys reach props in the final block, and
      // only when UseOriginalCredentials is false.
      fetchCognitoCredentials(settings);
    } else if (!StringUtil.isEqual(authScheme, "AwsDataZoneIDC")) {
      // IAM Roles Anywhere may proceed without static keys, so a missing AccessKey or SecretKey is
      // an error only for other schemes. The user and password settings act as fallbacks before
      // that error.
      boolean useIRA = StringUtil.isEqual(authScheme, "AwsIAMRolesAnywhere");
      if (StringUtil.isEmpty(props.get("AccessKey")) && //
          !StringUtil.isEmpty(settings.get("user"))) {
        props.set("AccessKey", settings.get("user"));
      } else if (StringUtil.isEmpty(props.get("AccessKey")) && !useIRA) {
        throw ExceptionFactory.invalidInput("An Access Key must be specified.");
      }
      if (StringUtil.isEmpty(props.get("SecretKey")) && //
          !StringUtil.isEmpty(settings.get("password"))) {
        props.set("SecretKey", settings.get("password"));
      } else if (StringUtil.isEmpty(props.get("SecretKey")) && !useIRA) {
        throw ExceptionFactory.invalidInput("A Secret Key must be specified.");
      }

      // A SecurityToken from the profile or settings takes precedence. AwsSessionToken is
      // consulted only when SecurityToken is empty, and either one marks the credentials as
      // temporary.
      if (!StringUtil.isEmpty(getSettingValue(settings, profile, "SecurityToken"))) {
        props.set("SecurityToken", getSettingValue(settings, profile, "SecurityToken"));
        props.set("TemporaryCredentials", "true");
      } else if (!StringUtil.isEmpty(settings.get("AwsSessionToken"))) {
        props.set("SecurityToken", getSettingValue(settings, profile, "AwsSessionToken"));
        props.set("TemporaryCredentials", "true");
      }

      // Provider names differ from setting names: MfaSerialNumber is passed as MfaSerial and
      // TemporaryTokenDuration as Duration.
      if (!StringUtil.isEmpty(getSettingValue(settings, profile, "MfaSerialNumber"))) {
        props.set("MfaSerial", getSettingValue(settings, profile, "MfaSerialNumber"));
      }
      if (!StringUtil.isEmpty(getSettingValue(settings, profile, "MfaToken"))) {
        props.set("MfaToken", getSettingValue(settings, profile, "MfaToken"));
      }
      if (!StringUtil.isEmpty(getSettingValue(settings, profile, "TemporaryTokenDuration"))) {
        props.set("Duration", getSettingValue(settings, profile, "TemporaryTokenDuration"));
      }
    }

    if (!StringUtil.isEmpty(settings.get("ServerSideEncryption"))) {
      props.set("ServerSideEncryption", settings.get("ServerSideEncryption"));
    }

    // Cached keys written by the fetch helpers or by assumeRoleCredentials replace whatever the
    // branches set, unless UseOriginalCredentials is true. Each key is applied only when it is
    // non-empty.
    if (!useOriginal) {
      if (!StringUtil.isEmpty(settings.get("_accesskey"))) {
        props.set("AccessKey", settings.get("_accesskey"));
      }
      if (!StringUtil.isEmpty(settings.get("_secretkey"))) {
        props.set("SecretKey", settings.get("_secretkey"));
      }
      if (!StringUtil.isEmpty(settings.get("_sessiontoken"))) {
        props.set("SecurityToken", settings.get("_sessiontoken"));
      }
    }
  }

  /**
   * Reads the configured AWS credentials profile.
   *
   * @param settings source connection settings
   * @return matching profile, or null when no file is configured
   * @throws QueryException when the file cannot be read
   */
  public static ProfileFile.Profile readCredentialsProfile(ConnectionSettings settings)
      throws QueryException {
    String filePath = settings.get("AWSCredentialsFile");
    String authScheme = settings.get("authscheme");

    // The home-directory default applies only when no file is given and the scheme matches
    // AWSCredentialsFile ignoring case.
    if (StringUtil.isEmpty(filePath) && StringUtil.equalsIgnoreCase(authScheme, "AWSCredentialsFile")) {
      filePath = StringUtil.getSystemProperty("user.home", null);
      if (!StringUtil.isEmpty(filePath)) {
        if (filePath.indexOf("/") > -1) {
          filePath += (filePath.endsWith("/") ? "" : "/") + ".aws/credentials";
        } else {
          filePath += (filePath.endsWith("\\") ? "" : "\\") + ".aws\\credentials";
        }
      }
    }
    if (!StringUtil.isEmpty(filePath)) {
      // Without AWSCredentialsFileProfile the profile named default is looked up. A missing
      // profile raises a validation error rather than returning null.
      String profileName = StringUtil.defaultString(settings.get("AWSCredentialsFileProfile"), "default");
      ProfileFile f = new ProfileFile(filePath);
      if (f.profiles().containsKey(profileName)) {
        return (ProfileFile.Profile) f.profiles().get(profileName);
      }
      throw ExceptionWrapper
          .wrap(new ValidationException("Couldn't find any configurations for profile [" + profileName + "]."));
    }
    // Null means no file was configured and no home default applied, so callers fall back to the
    // settings alone.
    return null;
  }

  /**
   * A profile entry that exists, even an empty one, beats the setting. copySetting instead skips
   * empty profile values.
   */
  private static String getSettingValue(ConnectionSettings settings, ProfileFile.Profile profile, String name) {
    if ((profile != null) && (profile.get(name) != null)) {
      return profile.get(name);
    }
    return settings.get(name);
  }

  /**
   * Same precedence as getSettingValue. Profile text is converted with the given default, and
   * otherwise settings.getBoolean applies that default.
   */
  private static boolean getBooleanSetting(ConnectionSettings settings, ProfileFile.Profile profile, String name,
      boolean defaultValue) throws QueryException {
    if ((profile != null) && (profile.get(name) != null)) {
      return StringUtil.toBoolean(profile.get(name), defaultValue);
    }
    return settings.getBoolean(name, defaultValue);
  }

  private static void copySetting(ConnectionSettings settings, ProfileFile.Profile profile,
      PropertyBag props, String name) throws QueryException {
    copySetting(settings, profile, props, name, name);
  }

  /**
   * Writes nothing when both sources are empty, so an existing value under targetName in props is
   * kept.
   */
  private static void copySetting(ConnectionSettings settings, ProfileFile.Profile profile,
      PropertyBag props, String name, String targetName) throws QueryException {
    if ((profile != null) && !StringUtil.isEmpty(profile.get(name))) {
      props.set(targetName, profile.get(name));
    } else if (!StringUtil.isEmpty(settings.get(name))) {
      props.set(targetName, settings.get(name));
    }
  }

  private static void fetchEc2Credentials(ConnectionSettings settings, PropertyBag props,
      CredentialProvider provider) throws QueryException {
    // Expiry is checked outside the lock and again inside it. A caller that waited while another
    // thread refreshed then reuses the new cache instead of fetching again.
    if (credentialsExpired(settings)) {
      synchronized (cacheLock) {
        boolean tmpFetch = credentialsExpired(settings);
        if (tmpFetch) {
          // Keep-alive is switched off for the fetch, and a non-empty previous value is restored
          // afterwards. When the value was empty before the fetch, false stays set.
          String useKeepAlive = props.get("usehttpkeepalive");
          props.set("usehttpkeepalive", "false");
          provider.fetch((ConnectionInfo) settings.getConnectionInfo(), props);
          if (!StringUtil.isEmpty(useKeepAlive)) {
            props.set("usehttpkeepalive", useKeepAlive);
          }
          // An empty session token counts as failure, and the cache is not updated.
          if (StringUtil.isEmpty(provider.sessionToken())) {
            throw ExceptionFactory
                .error("Unable to get Amazon EC2 credentials. Please make sure a Role is configured.");
          }
          // _expires is the value credentialsExpired parses on the next call.
          settings.set("_accesskey", provider.accessKey());
          settings.set("_secretkey", provider.secretKey());
          settings.set("_sessiontoken", provider.sessionToken());
          settings.set("_expires", provider.expiration());
        }
      }
    }
    // Copies from the cache after every path through the method, so a still-valid earlier fetch is
    // reused without calling the provider.
    props.set("AccessKey", settings.get("_accesskey"));
    props.set("SecretKey", settings.get("_secretkey"));
    props.set("SecurityToken", settings.get("_sessiontoken"));
  }

  /**
   * Checks whether temporary credentials are currently required.
   *
   * @param info source connection info
   * @return whether STS credentials should be fetched or refreshed
   */
  public static boolean writesCredentialsToDownloads(ConnectionInfo info) {
    return writesCredentialsToDownloads(new ConnectionInfoSettings(info));
  }

  /**
   * Checks whether temporary credentials are currently required.
   *
   * @param settings source connection settings
   * @return whether STS credentials should be fetched or refreshed
   */
  public static boolean writesCredentialsToDownloads(ConnectionSettings settings) {
    // The scheme is lowercased, so it is compared with lowercase names below.
    String authScheme = StringUtil.defaultString(settings.get("authscheme"), "").toLowerCase();

    // Decision order: the Okta and ADFS schemes give false, DataZone IDC gives true, any detected
    // identity provider gives false, and then the role and MFA rules decide. A detection error is
    // ignored and falls through to those rules.
    if (StringUtil.containsValue(new String[] { //
        "awsokta", //
        "awsadfs" }, authScheme, true)) {
      return false;
    }

    if (StringUtil.isEqual("awsdatazoneidc", authScheme)) {
      return true;
    }

    try {
      if (IdentityProviderResolver.detect(settings) != IdentityProvider.NONE) {
        return false;
      }
    } catch (QueryException ignored) {
    }

    // A profile read failure is swallowed, leaving profile null so that only the settings are
    // consulted.
    ProfileFile.Profile profile = null;
    try {
      profile = readCredentialsProfile(settings);
    } catch (QueryException ignored) {
    }

    // AWSRoleARN from the profile or the settings is preferred, with the RoleARN setting as
    // fallback.
    boolean hasRole = !StringUtil.isEmpty(StringUtil.defaultString(getSettingValue(settings, profile, "AWSRoleARN"),
        settings.get("RoleARN")));
    // With a role, root keys, or web identity with a token, return false. Without a role,
    // AwsTempCredentials returns false. Example: awsrootkeys with no role but both MFA settings
    // present reaches the MFA check and returns true.
    if (hasRole) {
      if (StringUtil.isEqual("awsrootkeys", authScheme) || //
          (StringUtil.isEqual("awswebidentity", authScheme) && !StringUtil.isEmpty(settings.get("AWSWebIdentityToken")))) {
        return false;
      }
    } else if (StringUtil.isEqual("awstempcredentials", authScheme)) {
      return false;
    }

    if (!StringUtil.isEmpty(settings.get("MfaSerialNumber")) && !StringUtil.isEmpty(settings.get("MfaToken"))) {
      return true;
    }

    return hasRole;
  }

  /**
   * Fetches temporary credentials through AWS AssumeRole and populates the supplied request result.
   *
   * @param request request context to complete
   * @param info source connection info
   * @param props connection properties containing role parameters
   * @throws QueryException when AWS temporary credentials cannot be obtained
   */
  public static void assumeRoleCredentials(CredentialRequest request, ConnectionInfo info,
      PropertyBag props) throws QueryException {
    assumeRoleCredentials(request, new ConnectionInfoSettings(info), props);
  }

  /**
   * Fetches temporary credentials through AWS AssumeRole and optionally completes the request.
   *
   * @param request request context
   * @param info source connection info
   * @param props connection properties containing role parameters
   * @param complete whether to complete the request after loading credentials
   * @throws QueryException when AWS temporary credentials cannot be obtained
   */
  public static void assumeRoleCredentials(CredentialRequest request, ConnectionInfo info,
      PropertyBag props, boolean complete) throws QueryException {
    assumeRoleCredentials(request, new ConnectionInfoSettings(info), props, complete);
  }

  /**
   * Fetches temporary credentials through AWS AssumeRole and populates the supplied request result.
   *
   * @param request request context to complete
   * @param settings source connection settings
   * @param props connection properties containing role parameters
   * @throws QueryException when AWS temporary credentials cannot be obtained
   */
  public static void assumeRoleCredentials(CredentialRequest request, ConnectionSettings settings,
      PropertyBag props) throws QueryException {
    assumeRoleCredentials(request, settings, props, true);
  }

  /**
   * Fetches temporary credentials through AWS AssumeRole and optionally completes the request.
   *
   * @param request request context
   * @param settings source connection settings
   * @param props connection properties containing role parameters
   * @param complete whether to complete the request after loading credentials
   * @throws QueryException when AWS temporary credentials cannot be obtained
   */
  public static void assumeRoleCredentials(CredentialRequest request, ConnectionSettings settings,
      PropertyBag props, boolean complete) throws QueryException {
    // The role and flags below are set on requestProps, so the later provider fetch reads the
    // request copy rather than props.
    PropertyBag requestProps = request.getProperties();
    StringUtil.copyProperties(props, requestProps, false);

    String accessKey;
    String secretKey;
    String sessionToken;
    String expires;
    String roleARN;

    // Roles Anywhere signs a request built from the connection info, and the role ARN comes back
    // in the signed result instead of from settings.
    if (StringUtil.isEqual(settings.get("authscheme"), "AwsIAMRolesAnywhere")) {
      SignedCredentials result = RolesAnywhereSigner.sendSignedRequest((ConnectionInfo) settings.getConnectionInfo(),
          SignableRequest.of((ConnectionInfo) settings.getConnectionInfo()));
      accessKey = result.accessKey();
      secretKey = result.secretKey();
      sessionToken = result.sessionToken();
      expires = result.expiration().toString();
      roleARN = result.roleArn();
    } else {
      // Role precedence is request RoleARN, request AWSRoleARN, settings RoleARN, then settings
      // AWSRoleARN.
      roleARN = StringUtil.defaultString(StringUtil.defaultString(requestProps.get("RoleARN"),
          requestProps.get("AWSRoleARN")), StringUtil.defaultString(settings.get("RoleARN"), settings.get("AWSRoleARN")));
      requestProps.set("RoleARN", roleARN);
      requestProps.set("TemporaryCredentials", "true");

      CredentialProvider provider;
      // With no role found anywhere, the default assume-role action is used instead.
      if (!StringUtil.isEmpty(roleARN)) {
        provider = new AssumeRoleAction();
      } else {
        provider = new DefaultAssumeRoleAction();
      }
      provider.fetch((ConnectionInfo) settings.getConnectionInfo(), requestProps);
      accessKey = provider.accessKey();
      secretKey = provider.secretKey();
      sessionToken = provider.sessionToken();
      expires = provider.expiration();
    }
    // Fails only when all four values are empty, so a partial result is still cached and returned.
    if (StringUtil.isEmpty(accessKey) && StringUtil.isEmpty(secretKey)
        && StringUtil.isEmpty(sessionToken) && StringUtil.isEmpty(expires)) {
      throw ExceptionFactory.error("Unable to retrieve temporary credentials with Role: [{0}].",
          new Object[] { roleARN });
    }

    settings.set("_accesskey", accessKey);
    settings.set("_secretkey", secretKey);
    settings.set("_sessiontoken", sessionToken);
    settings.set("_expires", expires);

    if (!StringUtil.isEmpty(expires)) {
      // Expires in, for example, one hour yields credentialsexpiresin "3600000", in milliseconds.
      // This parse expects fractional seconds.
      long unixTimeExpires = XmlRuntime.parseDate(expires, "yyyy-MM-dd'T'HH:mm:ss.fffZ").toMillis();
      long unixTimeNow = XmlRuntime.now().toMillis();
      request.getOutputProperties().set("credentialsexpiresin", "" + (unixTimeExpires - unixTimeNow));
    }

    // Reports the cache in the same key form, such as
    // _accesskey=A;_secretkey=S;_sessiontoken=T;_expires=E.
    request.getOutputProperties().set("credentialstoken",
        StringUtil.format("_accesskey={0};_secretkey={1};_sessiontoken={2};_expires={3}", //
            new String[] { accessKey, secretKey, sessionToken, expires }));

    // With complete false the request is left open for the caller.
    if (complete) {
      request.complete();
    }
  }

  private static String ensureUrlScheme(String address, String scheme) throws QueryException {
    String url;
    try {
      UriParser uri = new UriParser(address);
      if (!StringUtil.isEmpty(uri.getHost())) {
        return address;
      } else if (!StringUtil.containsIgnoreCase(scheme, "://", false)) {
        uri = new UriParser(scheme + "://" + address);
      } else {
        uri = new UriParser(scheme + address);
      }
      url = uri.toUriString();
    } catch (URISyntaxException urisynex) {
      throw ExceptionWrapper.wrap((Throwable) urisynex);
    }
    return url;
  }

  private static void fetchSamlCredentials(ConnectionSettings settings, PropertyBag props)
      throws QueryException {
    boolean expired = credentialsExpired(settings);
    Logger logger = settings.getConnectionInfo().getLogger();

    // When the cached keys are still valid, no identity provider is contacted and only the final
    // three sets run.
    if (expired) {
      IdentityProviderResolver.configure(settings, props);
      IdentityProvider provider = IdentityProviderResolver.detect(settings);
      String samlResponse = null;

      if (provider == IdentityProvider.OKTA) {
        OktaSamlFetcher oktaFetcher = new OktaSamlFetcher(settings);
        samlResponse = oktaFetcher.fetchSamlResponse(null);
      } else if (provider == IdentityProvider.ADFS) {
        AdfsSamlFetcher adfsFetcher = new AdfsSamlFetcher(settings, "urn:amazon:webservices");
        samlResponse = adfsFetcher.fetchSamlResponse(null);
      } else if (provider == IdentityProvider.AZURE_AD) {
        // Azure AD fills props with a token rather than returning a SAML document. Token is used,
        // or OAuthAccessToken when Token is empty.
        AzureAdTokenFetcher.fetchTokens(settings, props, null, null);
        samlResponse = StringUtil.defaultString(props.get("Token"), props.get("OAuthAccessToken"));
      } else if (provider == IdentityProvider.PING_FEDERATE) {
        PingFederateSamlFetcher pingFetcher = new PingFederateSamlFetcher(settings,
            settings.get("SSOExchangeUrl"));
        samlResponse = pingFetcher.fetchSamlResponse(null);
      }

      if (StringUtil.isEmpty(samlResponse)) {
        throw ExceptionFactory.error("Unable to retrieve the SAML response from the {0} identity provider.",
            new Object[] { IdentityProviderResolver.providerName(provider) });
      }
      props.set("SamlAssertion", samlResponse);

      // A missing role or principal is taken from the SAML assertion, which must yield exactly one
      // role and provider pair. Zero or several pairs raise a validation error.
      if (StringUtil.isEmpty(props.get("RoleARN")) || StringUtil.isEmpty(props.get("PrincipalARN"))) {
        if (logger != null) {
          logger.log(5, LogCategory.DEFAULT,
              "The AWSPrincipalARN or AWSRoleARN connection property is empty. Trying to extract them from the SAML response.");
        }

        Vector<String[]> arns = parseRoleArns(StringUtil.decodeResponse(samlResponse));

        if (arns.size() != 1) {
          if (logger != null) {
            logger.log(5, LogCategory.DEFAULT,
                "Found more than one RoleARN/PrincipalARN pair in the SAML response. Please set AWSPrincipalARN and AWSRoleARN manually.");
          }
          throw ExceptionWrapper.wrap(new ValidationException(
              "Found more than one RoleARN/PrincipalARN pair in the SAML response. Please set AWSPrincipalARN and AWSRoleARN manually."));
        }

        props.set("RoleARN", arns.get(0)[0]);
        props.set("PrincipalARN", arns.get(0)[1]);
      }

      CredentialProvider assumer;
      boolean useLakeFormation = settings.getBoolean("UseLakeFormation", false);
      // UseLakeFormation selects the Lake Formation assumer, otherwise the plain SAML assume-role
      // action is used.
      if (useLakeFormation) {
        assumer = new LakeFormationSamlAssumer();
      } else {
        assumer = new AssumeRoleWithSamlAction();
      }
      assumer.fetch((ConnectionInfo) settings.getConnectionInfo(), props);

      // An empty session token leaves the cache unchanged and raises an error naming the role.
      if (StringUtil.isEmpty(assumer.sessionToken())) {
        throw ExceptionFactory.error("Unable to retrieve temporary credentials with Role: [{0}].",
            new Object[] { props.get("RoleARN") });
      }

      settings.set("_accesskey", assumer.accessKey());
      settings.set("_secretkey", assumer.secretKey());
      settings.set("_sessiontoken", assumer.sessionToken());
      settings.set("_expires", assumer.expiration());
    }
    props.set("AccessKey", settings.get("_accesskey"));
    props.set("SecretKey", settings.get("_secretkey"));
    props.set("SecurityToken", settings.get("_sessiontoken"));
  }

  /**
   * Uses a seconds-precision pattern with zone, while the Cognito path passes UNIX instead.
   */
  public static boolean credentialsExpired(ConnectionSettings settings) throws QueryException {
    return isExpiredAt(settings, "yyyy-MM-dd'T'HH:mm:ssZ");
  }

  private static boolean isExpiredAt(ConnectionSettings settings, String expiryDateFormat) throws QueryException {
    // An empty _expires means nothing is cached, so it counts as expired and forces a fetch.
    if (StringUtil.isEmpty(settings.get("_expires"))) {
      return true;
    }

    XmlRuntime expires = XmlRuntime.parseDate(settings.get("_expires"), expiryDateFormat);
    XmlRuntime now = XmlRuntime.now();

    // The difference is in milliseconds; credentials count as expired within 120 seconds of their
    // expiry or after it.
    return ((expires.toMillis() - now.toMillis()) < 120000);
  }

  private static Vector<String[]> parseRoleArns(String samlResponse) throws QueryException {
    Vector<String[]> arns = new Vector<String[]>();
    XmlXPath xpath = new XmlXPath(null);
    xpath.load(samlResponse);
    String responsePath = null;
    // Both the samlp and saml2p response prefixes are accepted, and the first one present is used.
    for (String path : new String[] { //
        "/samlp:Response", //
        "/saml2p:Response" }) {
      if (xpath.hasPath(path)) {
        responsePath = path;
        break;
      }
    }
    if (StringUtil.isEmpty(responsePath)) {
      throw ExceptionWrapper.wrap(new ValidationException("Getting Arn is failed. The XPath is not found."));
    }
    boolean found = false;
    xpath.select(responsePath + "/Assertion/AttributeStatement");
    int n = xpath.nodeCount();
    int i = 0;
    // Scans the AttributeStatement children, indexed from 1 in the path, for one whose Name
    // attribute is the AWS role attribute. i keeps the matching index after the loop because it is
    // declared outside.
    for (i = 0; i < n; i++) {
      xpath.select(responsePath + "/Assertion/AttributeStatement/[" + (i + 1) + "]");
      int t = xpath.attributeCount();
      for (int j = 0; j < t; j++) {
        if (StringUtil.isEqual("Name", xpath.attributeName(j)) && //
            StringUtil.isEqual("https://aws.amazon.com/SAML/Attributes/Role", xpath.attributeValue(j))) {
          found = true;
          break;
        }
      }
      if (found) {
        break;
      }
    }
    if (!found) {
      throw ExceptionWrapper.wrap(new ValidationException("Getting Arn failed. The Arn Attribute was not found."));
    }
    xpath.select(responsePath + "/Assertion/AttributeStatement/[" + (i + 1) + "]");
    n = xpath.nodeCount();
    // Each value must be exactly two comma-separated ARNs. Pairs are put in role-then-provider
    // order, so saml-provider/P,role/R becomes {role/R, saml-provider/P}. A pair matching neither
    // order is skipped.
    for (int j = 0; j < n; j++) {
      xpath.select(responsePath + "/Assertion/AttributeStatement/[" + (i + 1) + "]/[" + (j + 1) + "]");
      String arn = xpath.text();
      String[] elems = StringUtil.split(arn, ",");
      if ((elems == null) || (elems.length != 2)) {
        throw ExceptionWrapper
            .wrap(new ValidationException("Getting Arn failed. The Arn format is incorrect. arns:" + arn));
      }
      String[] r = null;
      if (elems[0].contains(":role") && elems[1].contains(":saml-provider")) {
        r = elems;
      } else if (elems[1].contains(":role") && elems[0].contains(":saml-provider")) {
        r = new String[] { //
            elems[1], //
            elems[0] };
      }
      if (r != null) {
        arns.add(r);
      }
    }
    return arns;
  }

  /**
   * Fetches Cognito tokens and stores the resulting temporary credentials.
   *
   * @param settings source connection settings
   * @throws QueryException when Cognito credential fetching fails
   */
  private static void fetchCognitoCredentials(ConnectionSettings settings) throws QueryException {
    // Same double check under cacheLock as the EC2 path, but the expiry is parsed with the UNIX
    // format. Keys are only cached here, not written to props.
    if (isExpiredAt(settings, "UNIX")) {
      synchronized (cacheLock) {
        if (isExpiredAt(settings, "UNIX")) {
          CognitoCredentialsFetcher fetcher = new CognitoCredentialsFetcher(settings);
          fetcher.fetch();

          if (StringUtil.isEmpty(fetcher.sessionToken())) {
            throw ExceptionFactory.error("Unable to retrieve the temporary AWS credentials from AWS Cognito.");
          }

          settings.set("_accesskey", fetcher.accessKey());
          settings.set("_secretkey", fetcher.secretKey());
          settings.set("_sessiontoken", fetcher.sessionToken());
          settings.set("_expires", fetcher.expiration());
        }
      }
    }
  }
}
