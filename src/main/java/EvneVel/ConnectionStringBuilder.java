/*
 * Builds a semicolon-separated key=value string from a table of built-in defaults merged with the
 * properties parsed from s. Defaults are stored under lower-case keys, and parsed keys are
 * lower-cased before they are put, so a user key in any case replaces the matching default instead
 * of adding a second entry. After the merge, every entry with a non-empty value is written out in
 * the Hashtable's enumeration order, which is neither insertion nor alphabetical order, and empty
 * values are dropped. Values holding ';', a quote or leading or trailing whitespace are quoted on
 * the way out.
 */
package EvneVel;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionStringBuilder {
	public static String buildConnectionString(String s) throws Exception {
		StringBuilder buf = new StringBuilder();

		// Holds every known key with its default; an empty string marks a key that is written only
		// if s supplies a non-empty value for it.
		Hashtable builtinProps = new Hashtable();
		// Keys are lower-cased here and at the merge step, so both sides meet on the same
		// spelling, e.g. a parsed "ACCESSKEY" lands on this "accesskey".
		builtinProps.put("AccessKey".toLowerCase(), "");
		builtinProps.put("ApiKey".toLowerCase(), "");
		builtinProps.put("AuthKey".toLowerCase(), "");
		// Non-empty defaults such as this "NONE" appear in the result whenever s does not override
		// them.
		builtinProps.put("AuthScheme".toLowerCase(), "NONE");
		builtinProps.put("AuthToken".toLowerCase(), "");
		builtinProps.put("AutoCache".toLowerCase(), "false");
		builtinProps.put("AWSAccessKey".toLowerCase(), "");
		builtinProps.put("AWSCertificate".toLowerCase(), "");
		builtinProps.put("AWSCertificatePassword".toLowerCase(), "");
		builtinProps.put("AWSCertificateType".toLowerCase(), "PEM_FILE");
		builtinProps.put("AWSCredentialsFile".toLowerCase(), "");
		builtinProps.put("AWSCredentialsFileProfile".toLowerCase(), "default");
		builtinProps.put("AWSExternalId".toLowerCase(), "");
		builtinProps.put("AWSPrincipalARN".toLowerCase(), "");
		builtinProps.put("AWSPrivateKey".toLowerCase(), "");
		builtinProps.put("AWSPrivateKeyPassword".toLowerCase(), "");
		builtinProps.put("AWSPrivateKeyType".toLowerCase(), "PEM_FILE");
		builtinProps.put("AWSProfileARN".toLowerCase(), "");
		builtinProps.put("AWSRegion".toLowerCase(), "NORTHERNVIRGINIA");
		builtinProps.put("AWSRoleARN".toLowerCase(), "");
		builtinProps.put("AWSSecretKey".toLowerCase(), "");
		builtinProps.put("AWSSessionDuration".toLowerCase(), "3600");
		builtinProps.put("AWSSessionToken".toLowerCase(), "");
		builtinProps.put("AWSTrustAnchorARN".toLowerCase(), "");
		builtinProps.put("AWSWebIdentityToken".toLowerCase(), "");
		builtinProps.put("AzureAccessKey".toLowerCase(), "");
		builtinProps.put("AzureEnvironment".toLowerCase(), "GLOBAL");
		builtinProps.put("AzureSharedAccessSignature".toLowerCase(), "");
		builtinProps.put("AzureStorageAccount".toLowerCase(), "");
		builtinProps.put("AzureTenant".toLowerCase(), "");
		builtinProps.put("BackwardsCompatibilityMode".toLowerCase(), "false");
		// The value "0" is a non-empty string, so it is emitted as batchsize=0 rather than skipped
		// like an empty default.
		builtinProps.put("BatchSize".toLowerCase(), "0");
		builtinProps.put("BrowsableSchemas".toLowerCase(), "");
		builtinProps.put("CacheConnection".toLowerCase(), "");
		builtinProps.put("CacheDriver".toLowerCase(), "");
		// The %APPDATA% text is stored and emitted literally; nothing here expands it. Its inner
		// spaces are at neither edge, so the value is written unquoted.
		builtinProps.put("CacheLocation".toLowerCase(), "%APPDATA%\\Vendor\\XML Data Provider");
		builtinProps.put("CacheMetadata".toLowerCase(), "false");
		builtinProps.put("CacheTolerance".toLowerCase(), "600");
		builtinProps.put("CallbackURL".toLowerCase(), "");
		builtinProps.put("Charset".toLowerCase(), "UTF-8");
		builtinProps.put("ClientCulture".toLowerCase(), "");
		builtinProps.put("ConnectionLifeTime".toLowerCase(), "0");
		builtinProps.put("ConnectionType".toLowerCase(), "Local");
		builtinProps.put("ConnectOnOpen".toLowerCase(), "false");
		builtinProps.put("CredentialsLocation".toLowerCase(), "%APPDATA%\\Vendor\\XML Data Provider\\CredentialsFile.txt");
		builtinProps.put("Culture".toLowerCase(), "");
		builtinProps.put("CustomHeaders".toLowerCase(), "");
		builtinProps.put("CustomURLParams".toLowerCase(), "");
		builtinProps.put("DataModel".toLowerCase(), "Document");
		builtinProps.put("ExcludeFiles".toLowerCase(), "");
		builtinProps.put("ExcludeStorageClasses".toLowerCase(), "");
		builtinProps.put("FirewallPassword".toLowerCase(), "");
		builtinProps.put("FirewallPort".toLowerCase(), "0");
		builtinProps.put("FirewallServer".toLowerCase(), "");
		builtinProps.put("FirewallType".toLowerCase(), "NONE");
		builtinProps.put("FirewallUser".toLowerCase(), "");
		builtinProps.put("FlattenArrays".toLowerCase(), "");
		builtinProps.put("FlattenObjects".toLowerCase(), "true");
		builtinProps.put("FlattenRowLimit".toLowerCase(), "250000");
		builtinProps.put("FolderId".toLowerCase(), "");
		builtinProps.put("GenerateSchemaFiles".toLowerCase(), "Never");
		builtinProps.put("ImpersonateUserMode".toLowerCase(), "User");
		// Defaults keep their own letter case, so "False" here and "false" elsewhere reach the
		// output unchanged; only keys are lower-cased.
		builtinProps.put("IncludeDropboxTeamResources".toLowerCase(), "False");
		// A comma does not trigger quoting, so this is written as includefiles=XML,TXT.
		builtinProps.put("IncludeFiles".toLowerCase(), "XML,TXT");
		builtinProps.put("IncludeItemsFromAllDrives".toLowerCase(), "False");
		builtinProps.put("InitiateOAuth".toLowerCase(), "OFF");
		builtinProps.put("KerberosKDC".toLowerCase(), "");
		builtinProps.put("KerberosKeytabFile".toLowerCase(), "");
		builtinProps.put("KerberosRealm".toLowerCase(), "");
		builtinProps.put("KerberosServiceKDC".toLowerCase(), "");
		builtinProps.put("KerberosServiceRealm".toLowerCase(), "");
		builtinProps.put("KerberosSPN".toLowerCase(), "");
		builtinProps.put("KerberosTicketCache".toLowerCase(), "");
		builtinProps.put("KerberosUser".toLowerCase(), "");
		builtinProps.put("KeycloakRealmURL".toLowerCase(), "");
		builtinProps.put("Location".toLowerCase(), "%APPDATA%\\Vendor\\XML Data Provider\\Schema");
		builtinProps.put("Logfile".toLowerCase(), "");
		builtinProps.put("LogModules".toLowerCase(), "");
		// Negative defaults are plain non-empty strings too, so maxlogfilecount=-1 is emitted
		// unless overridden.
		builtinProps.put("MaxLogFileCount".toLowerCase(), "-1");
		builtinProps.put("MaxLogFileSize".toLowerCase(), "100MB");
		builtinProps.put("MaxRows".toLowerCase(), "-1");
		builtinProps.put("MetadataDiscoveryURI".toLowerCase(), "");
		builtinProps.put("MFASerialNumber".toLowerCase(), "");
		builtinProps.put("MFAToken".toLowerCase(), "");
		builtinProps.put("OAuthAccessToken".toLowerCase(), "");
		builtinProps.put("OAuthAccessTokenSecret".toLowerCase(), "");
		builtinProps.put("OAuthAccessTokenURL".toLowerCase(), "");
		builtinProps.put("OAuthAuthorizationURL".toLowerCase(), "");
		builtinProps.put("OAuthClientId".toLowerCase(), "");
		builtinProps.put("OAuthClientSecret".toLowerCase(), "");
		builtinProps.put("OAuthExpiresIn".toLowerCase(), "");
		builtinProps.put("OAuthIncludeCallbackURL".toLowerCase(), "true");
		builtinProps.put("OAuthJWTAudience".toLowerCase(), "");
		builtinProps.put("OAuthJWTCert".toLowerCase(), "");
		builtinProps.put("OAuthJWTCertPassword".toLowerCase(), "");
		// An asterisk is not among the quoting characters, so oauthjwtcertsubject=* is written
		// bare.
		builtinProps.put("OAuthJWTCertSubject".toLowerCase(), "*");
		builtinProps.put("OAuthJWTCertType".toLowerCase(), "USER");
		builtinProps.put("OAuthJWTPublicKeyId".toLowerCase(), "");
		builtinProps.put("OAuthJWTSubject".toLowerCase(), "");
		builtinProps.put("OAuthJWTSubjectType".toLowerCase(), "enterprise");
		builtinProps.put("OAuthJWTValidityTime".toLowerCase(), "3600");
		builtinProps.put("OAuthParams".toLowerCase(), "");
		builtinProps.put("OAuthPasswordGrantMode".toLowerCase(), "Post");
		builtinProps.put("OAuthRefreshToken".toLowerCase(), "");
		builtinProps.put("OAuthRefreshTokenURL".toLowerCase(), "");
		builtinProps.put("OAuthRequestTokenURL".toLowerCase(), "");
		builtinProps.put("OAuthSettingsLocation".toLowerCase(), "%APPDATA%\\Vendor\\XML Data Provider\\OAuthSettings.txt");
		builtinProps.put("OAuthTokenTimestamp".toLowerCase(), "");
		builtinProps.put("OAuthVerifier".toLowerCase(), "");
		builtinProps.put("OAuthVersion".toLowerCase(), "2.0");
		builtinProps.put("Offline".toLowerCase(), "false");
		builtinProps.put("OracleNamespace".toLowerCase(), "");
		builtinProps.put("Other".toLowerCase(), "");
		// Default values are not parsed or validated here; "1000" is copied to the output as text.
		builtinProps.put("Pagesize".toLowerCase(), "1000");
		builtinProps.put("Password".toLowerCase(), "");
		builtinProps.put("PathSeparator".toLowerCase(), "_");
		builtinProps.put("PoolIdleTimeout".toLowerCase(), "60");
		builtinProps.put("PoolMaxSize".toLowerCase(), "100");
		builtinProps.put("PoolMinSize".toLowerCase(), "1");
		builtinProps.put("PoolWaitTime".toLowerCase(), "60");
		builtinProps.put("ProxyAuthScheme".toLowerCase(), "BASIC");
		builtinProps.put("ProxyAutoDetect".toLowerCase(), "False");
		builtinProps.put("ProxyExceptions".toLowerCase(), "");
		builtinProps.put("ProxyPassword".toLowerCase(), "");
		builtinProps.put("ProxyPort".toLowerCase(), "80");
		builtinProps.put("ProxyServer".toLowerCase(), "");
		builtinProps.put("ProxySSLType".toLowerCase(), "AUTO");
		builtinProps.put("ProxyUser".toLowerCase(), "");
		builtinProps.put("PseudoColumns".toLowerCase(), "");
		builtinProps.put("PushAttributes".toLowerCase(), "true");
		builtinProps.put("QualifyColumns".toLowerCase(), "None");
		builtinProps.put("Readonly".toLowerCase(), "false");
		builtinProps.put("Region".toLowerCase(), "");
		builtinProps.put("RowScanDepth".toLowerCase(), "100");
		builtinProps.put("RTK".toLowerCase(), "");
		builtinProps.put("Scope".toLowerCase(), "");
		builtinProps.put("SecretKey".toLowerCase(), "");
		builtinProps.put("ServerSideEncryption".toLowerCase(), "OFF");
		builtinProps.put("SharePointEdition".toLowerCase(), "SharePointOnline");
		builtinProps.put("SimpleUploadLimit".toLowerCase(), "");
		builtinProps.put("SSEContext".toLowerCase(), "");
		builtinProps.put("SSEEnableS3BucketKeys".toLowerCase(), "false");
		builtinProps.put("SSEKey".toLowerCase(), "");
		builtinProps.put("SSHAuthMode".toLowerCase(), "Password");
		builtinProps.put("SSHClientCert".toLowerCase(), "");
		builtinProps.put("SSHClientCertPassword".toLowerCase(), "");
		builtinProps.put("SSHClientCertSubject".toLowerCase(), "*");
		builtinProps.put("SSHClientCertType".toLowerCase(), "PEMKEY_FILE");
		builtinProps.put("SSHPassword".toLowerCase(), "");
		builtinProps.put("SSHUser".toLowerCase(), "");
		builtinProps.put("SSLClientCert".toLowerCase(), "");
		builtinProps.put("SSLClientCertPassword".toLowerCase(), "");
		builtinProps.put("SSLClientCertSubject".toLowerCase(), "*");
		builtinProps.put("SSLClientCertType".toLowerCase(), "USER");
		builtinProps.put("SSLMode".toLowerCase(), "AUTOMATIC");
		builtinProps.put("SSLServerCert".toLowerCase(), "");
		builtinProps.put("SSOExchangeURL".toLowerCase(), "");
		builtinProps.put("SSOLoginURL".toLowerCase(), "");
		builtinProps.put("SSOProperties".toLowerCase(), "");
		builtinProps.put("StorageBaseURL".toLowerCase(), "");
		builtinProps.put("SubjectId".toLowerCase(), "");
		builtinProps.put("SubjectType".toLowerCase(), "enterprise");
		builtinProps.put("Tables".toLowerCase(), "");
		builtinProps.put("TemporaryTokenDuration".toLowerCase(), "3600");
		builtinProps.put("TestConnectionBehavior".toLowerCase(), "LIST_OR_READ_FILES");
		builtinProps.put("Timeout".toLowerCase(), "60");
		builtinProps.put("TypeDetectionScheme".toLowerCase(), "RowScan");
		builtinProps.put("URI".toLowerCase(), "");
		// A single comma is emitted bare as uriseparator=, since only ';', quotes and edge
		// whitespace cause quoting.
		builtinProps.put("URISeparator".toLowerCase(), ",");
		builtinProps.put("UseConnectionPooling".toLowerCase(), "False");
		builtinProps.put("UseLakeFormation".toLowerCase(), "false");
		builtinProps.put("User".toLowerCase(), "");
		builtinProps.put("UserDefinedViews".toLowerCase(), "");
		builtinProps.put("UseVirtualHosting".toLowerCase(), "true");
		builtinProps.put("Verbosity".toLowerCase(), "1");
		builtinProps.put("Views".toLowerCase(), "");
		builtinProps.put("XMLFormat".toLowerCase(), "XML");
		builtinProps.put("XPath".toLowerCase(), "");

		// The parsed table is applied after all defaults, so its values win for any shared key.
		Hashtable props = ConfigParser.parse(s);
		Enumeration propsKeys = props.keys();
		while (propsKeys.hasMoreElements()) {
			String key = (String) propsKeys.nextElement();
			String value = (String) props.get(key);
			// A parsed value that is empty overwrites the default and so removes that key from the
			// output, e.g. an empty timeout drops timeout=60. Keys not among the defaults are
			// added under their lower-case spelling.
			builtinProps.put(key.toLowerCase(), value);
		}
		// Enumeration order comes from the Hashtable's buckets, so callers must not depend on the
		// position of any key in the result.
		Enumeration it = builtinProps.keys();
		while (it.hasMoreElements()) {
			String key = (String) it.nextElement();
			String value = (String) builtinProps.get(key);
			// Entries with an empty value are skipped entirely, adding neither a key nor a
			// separator.
			if ((null != value) && (0 != value.length())) {
				// A separator goes before every written entry but the first, so the result has no
				// leading, trailing or doubled ';'.
				if (buf.length() > 0) {
					buf.append(";");
				}
				// Keys come out in lower case. A value holding ';', a quote or edge whitespace is
				// double-quoted with inner quotes doubled, so the string parses back to it.
				if (value.matches("(?s).*[;\"'].*|\\s.*|.*\\s")) {
					// Only double quotes are doubled; a single quote just forces the outer quotes,
					// e.g. it's becomes "it's", say "hi" becomes "say ""hi""", and abc with a
					// trailing space becomes "abc ".
					value = "\"" + value.replace("\"", "\"\"") + "\"";
				}
				// No escaping is applied to keys; only values are checked for quoting.
				buf.append(key).append("=").append(value);
			}
		}

		// Returns an empty string only when no entry holds a non-empty value after the merge.
		return buf.toString();
	}
}
