/*
 * Holds named script texts for each data provider and hands out per-provider views of them. Two
 * static tables, keyed by upper-case provider name, are filled once by the static initializer and
 * shared by every instance. forProvider builds a fresh instance that points at that provider's
 * script table and column list, or keeps empty ones when the provider is unknown. Lookups on an
 * instance upper-case the requested name, so any case works, but a script is found only by its
 * full name including the extension. The XML provider is the only one this class registers.
 */
package EvneVel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ScriptRegistry {
  /**
   * Provider name (upper case) to a table of script name (upper case) to script text; written only
   * during class initialization and read by forProvider and hasProvider.
   */
  private static Hashtable<String, Hashtable<String, String>> scriptsByProvider = new Hashtable<String, Hashtable<String, String>>();
  /**
   * Provider name (upper case) to that provider's column definitions, each an array of strings;
   * filled alongside scriptsByProvider so both maps hold the same provider keys.
   */
  private static Hashtable<String, List<String[]>> columnsByProvider = new Hashtable<String, List<String[]>>();
  /**
   * Starts empty so an instance for an unknown provider answers every lookup with null;
   * forProvider replaces it with the shared per-provider table, not a copy.
   */
  private Hashtable<String, String> scripts = new Hashtable<String, String>();
  /**
   * Same pattern as scripts: empty by default, swapped for the provider's shared list when the
   * provider is known.
   */
  private List<String[]> columns = new ArrayList<String[]>();
  
  /**
   * Private so instances come only from forProvider or getDefault, which decide which shared
   * tables an instance points at.
   */
  private ScriptRegistry() {}
  
  /**
   * Returns the stored text for a case-insensitive script name, or null when the name is null,
   * empty or not registered.
   */
  public String getScript(String name) {
    String script = null;
    // Guards the upper-casing below, which would throw on null; an empty name would never match a
    // stored key anyway.
    if ((name == null) || (name.length() <= 0))
      return script; 
    // Upper-cased without regard to the default locale, to match the stored plain ASCII capitals.
    name = name.toUpperCase(java.util.Locale.ROOT);
    // Example: "sys_tables.rsd" becomes "SYS_TABLES.RSD" and is found, while "sys_tables" without
    // the extension misses and yields null.
    if (this.scripts.containsKey(name)) {
      script = this.scripts.get(name);
    } else {
      script = null;
    } 
    return script;
  }
  
  /**
   * Hands back the provider's shared list itself, so a caller's changes to it are seen by every
   * registry for that provider.
   */
  public List<String[]> getColumns() { return this.columns; }
  
  /**
   * Inherits getScript's normalization, so the check is case-insensitive and false for null or
   * empty names.
   */
  public boolean hasScript(String name) { return (getScript(name) != null); }
  
  /**
   * Collects the stored keys, which are upper case with extensions, into an array sized from the
   * current table size.
   */
  public String[] getScriptNames() {
    // Hashtable enumeration follows hash order, not insertion order, so callers must not rely on
    // the names coming back in the order they were added.
    Enumeration<String> enumeration = this.scripts.keys();
    String[] names = new String[this.scripts.size()];
    int i = 0;
    while (enumeration.hasMoreElements())
      names[i++] = enumeration.nextElement(); 
    return names;
  }
  
  /**
   * Equivalent to forProvider("XML"); the provider name is matched case-insensitively, so this
   * returns the built-in XML script set.
   */
  public static ScriptRegistry getDefault() throws QueryException { return forProvider("XML"); }
  
  /**
   * Case-insensitive test for a registered provider; a null provider throws NullPointerException
   * at the upper-casing step.
   */
  public static boolean hasProvider(String provider) {
    provider = provider.toUpperCase(java.util.Locale.ROOT);
    return scriptsByProvider.containsKey(provider);
  }
  
  /**
   * Never fails for an unknown name: the result then has empty scripts and columns, and getScript
   * returns null for everything. Example: "Json" becomes "JSON", which is not registered, so an
   * empty registry is returned.
   */
  public static ScriptRegistry forProvider(String provider) throws QueryException {
    provider = provider.toUpperCase(java.util.Locale.ROOT);
    // A new instance per call, but for a known provider every instance shares the same two static
    // tables by reference.
    ScriptRegistry scriptRegistry = new ScriptRegistry();
    if (scriptsByProvider.containsKey(provider)) {
      scriptRegistry.scripts = scriptsByProvider.get(provider);
      // Reached only when the script map has the provider key; the column map gets the same key at
      // class initialization, so this lookup finds a list.
      scriptRegistry.columns = columnsByProvider.get(provider);
    } 
    return scriptRegistry;
  }
  
  /**
   * Registers the list under the provider key before filling it, so whatever loadColumns adds is
   * visible through the map because both hold the same list object.
   */
  private static void initColumns() {
    ArrayList<String[]> columns = new ArrayList<String[]>();
    // Uses the same "XML" key that the scripts map gets in the static block, keeping the two maps
    // aligned for forProvider.
    columnsByProvider.put("XML".toUpperCase(), columns);
    loadColumns(columns);
  }
  
  /**
   * Fills the given list in place and returns nothing; callers depend on mutation, not on a
   * returned value.
   */
  private static void loadColumns(List<String[]> columns) {}
  
  // Built-in scripts of the XML provider, keyed by upper-case file name.
  static {
    // Runs before the script table is built; both maps are complete before any static method of
    // the class can be called, because the JVM finishes this initializer first.
    initColumns();
    Hashtable<String, String> xmlScripts = new Hashtable<String, String>();
    // The table is registered first and filled afterwards; the puts below still reach the map
    // because it holds this same table object.
    scriptsByProvider.put("XML".toUpperCase(), xmlScripts);
    // Keys must be stored in upper case, since getScript upper-cases every requested name before
    // the lookup. A mixed-case key here could never be found, and a repeated key would replace the
    // earlier text because Hashtable.put overwrites. This script and the SPPARAMS and SPS scripts
    // below set a different operationName and push to the same operation.
    xmlScripts.put("SYS_CALL.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptbus.example/ns/script/2\"><rsb:info title=\"sys_call\" description=\"This is a system table which allows you call a stored procedure. Normally you do not use this table directly.\"><input name=\"*\" description=\"The query we want to execute.\" /><output name=\"*\" description=\"The query result.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"CallProcedure\" /><rsb:push op=\"utiladoFileBasedOperationCaller\" /></rsb:script>");
    // The connection-test script only forwards to a single operation and declares no inputs or
    // outputs in its info block.
    xmlScripts.put("SYS_CONNECT.RSD", "<api:script xmlns:api=\"http://scriptlang.example/ns?v1\" xmlns:xs=\"http://www.dataprovider.example/ns/script/2\" xmlns:other=\"http://scriptlang.example/other?v1\"><api:info title=\"sys_connect\" desc=\"This is a system table that allows you to test a connection.\"></api:info><api:call op=\"xmlproviderTestConnection\" out=\"toout\" /></api:script>");
    // The data table script handles only GET, calling the provider operation and pushing its
    // results. POST, MERGE and DELETE throw code 500 with a message pointing to custom scripts.
    xmlScripts.put("SYS_DATA.RSD", "<api:script xmlns:api=\"http://scriptlang.example/ns?v1\" xmlns:xs=\"http://www.dataprovider.example/ns/script/2\" xmlns:other=\"http://scriptlang.example/other?v1\"><api:info title=\"sys_data\" desc=\"This is a system table that provides data from an XML Document. Normally you do not use this table directly. It is used when you access data from XML services.\"><input name=\"*\" desc=\"Input varies depending on the table.\" /><input name=\"TableName\" desc=\"The name of the table.\" /></api:info><api:script method=\"GET\"><api:set attr=\"method\" value=\"GET\" /><api:call op=\"xmlproviderGet\"><api:push /></api:call></api:script><api:script method=\"POST\"><api:throw code=\"500\" desc=\"Inserts are currently only supported using custom scripts. To add support for INSERT, please see the Modeling XML Data -> Customizing Schemas -> INSERT Execution page within the product documentation for further information and examples.\" /></api:script><api:script method=\"MERGE\"><api:throw code=\"500\" desc=\"Updates are currently only supported using custom scripts. To add support for UPDATE, please see the Modeling XML Data -> Customizing Schemas -> UPDATE Execution page within the product documentation for further information and examples.\" /></api:script><api:script method=\"DELETE\"><api:throw code=\"500\" desc=\"Deletes are currently only supported using custom scripts. To add support for DELETE, please see the Modeling XML Data -> Customizing Schemas -> UPDATE Execution page within the product documentation for further information and examples.\" /></api:script></api:script>");
    // Disconnect passes the caller's input through to the operation as _input and pushes what
    // comes back.
    xmlScripts.put("SYS_DISCONNECT.RSD", "<api:script xmlns:api=\"http://scriptlang.example/ns?v1\" xmlns:xs=\"http://www.dataprovider.example/ns/script/2\" xmlns:other=\"http://scriptlang.example/other?v1\"><api:info title=\"Sys_Disconnect\" desc=\"This is a system table that allows you to disconnect a connection.\"></api:info><api:call op=\"xmlproviderDisconnect\" input=\"_input\"><api:push /></api:call></api:script>");
    // Declares the index columns, with IsUnique and IsPrimary typed boolean, and takes TableName
    // as input before pushing a core operation.
    xmlScripts.put("SYS_INDEXES.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptbus.example/ns/script/2\"><rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\"><attr name=\"IndexName\" desc=\"The name of the index.\" /><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"CatalogName\" desc=\"The name of the catalog.\" /><attr name=\"SchemaName\" desc=\"The name of the schema.\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr name=\"IsUnique\" xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\" /><attr name=\"IsPrimary\" xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\" /><attr name=\"Type\" desc=\"The type of the column.\" /><attr name=\"SortOrder\" desc=\"The order used in the collation of the index.\" /><input name=\"TableName\" desc=\"The name of the table to list indexes for.\" /></rsb:info><rsb:push op=\"coreListIndexes\" /></rsb:script>");
    // Sets operationName to ListProcedureParams before pushing, which is what sets it apart from
    // the call and list-procedures scripts.
    xmlScripts.put("SYS_SPPARAMS.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptbus.example/ns/script/2\"><rsb:info title=\"Sys_ProcedureParameters\" description=\"This is a system table that provides a list of available parameters for a specified procedure.\"></rsb:info><rsb:set attr=\"operationName\" value=\"ListProcedureParams\" /><rsb:push op=\"utiladoFileBasedOperationCaller\" /></rsb:script>");
    // Same push target as SYS_CALL, told apart only by operationName ListProcedures, with
    // procedureName as an optional filter input.
    xmlScripts.put("SYS_SPS.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptbus.example/ns/script/2\"><rsb:info title=\"sys_sps\" description=\"This lists the available procedures.\"><input name=\"procedureName\" description=\"The name of procedures\" /><output name=\"*\" description=\"The parameter of procedures.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"ListProcedures\" /><rsb:push op=\"utiladoFileBasedOperationCaller\" /></rsb:script>");
    // Each item the operation emits as "column" is pushed as one row, carrying the declared
    // attributes such as IsKey and IsReadOnly.
    xmlScripts.put("SYS_TABLECOLUMNS.RSD", "<api:script xmlns:api=\"http://scriptlang.example/ns?v1\" xmlns:xs=\"http://www.dataprovider.example/ns/script/2\" xmlns:other=\"http://scriptlang.example/other?v1\"><api:info title=\"sys_tablecolumns\" desc=\"This scripts lists the table columns.\"><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"IsKey\" xs:type=\"boolean\" desc=\"Whether or not the column is a key.\" /><attr name=\"SystemDataType\" desc=\"The datatype of the column.\" /><attr name=\"IsReadOnly\" xs:type=\"boolean\" desc=\"Whether or not the column is read-only.\" /><attr name=\"Description\" desc=\"The description of the column.\" /><input name=\"TableName\" desc=\"The name of the table to describe.\" /></api:info><api:call op=\"xmlproviderSysTableColumns\" out=\"column\"><api:push item=\"column\" /></api:call></api:script>");
    // Before each table row is pushed, CatalogName and SchemaName are overwritten with the row's
    // BaseCatalogName and BaseSchemaName.
    xmlScripts.put("SYS_TABLES.RSD", "<api:script xmlns:api=\"http://scriptlang.example/ns?v1\" xmlns:xs=\"http://www.dataprovider.example/ns/script/2\" xmlns:other=\"http://scriptlang.example/other?v1\"><api:info title=\"sys_tables\" desc=\"This lists the available tables.\"><attr name=\"Id\" /><attr name=\"SchemaName\" /><attr name=\"CatalogName\" /><attr name=\"TableType#\" /><attr name=\"TableName\" desc=\"The name of the table.\" /></api:info><api:call op=\"xmlproviderSysTables\" out=\"table\"><api:set attr=\"table.CatalogName\" value=\"[table.BaseCatalogName]\" /><api:set attr=\"table.SchemaName\" value=\"[table.BaseSchemaName]\" /><api:push item=\"table\" /></api:call></api:script>");
    // Keys ending in .RSB, like this one, declare inputs and outputs rather than table columns.
    // Only TableName is marked required, and Method defaults to GET.
    xmlScripts.put("CREATESCHEMA.RSB", "<api:script xmlns:api=\"http://scriptlang.example/ns?v1\" xmlns:xs=\"http://www.dataprovider.example/ns/script/2\" xmlns:other=\"http://scriptlang.example/other?v1\"><api:info title=\"CreateSchema\" desc=\"Generates a schema file that defines the structure of an XML collection, including element names and data types.\"><input name=\"TableName\" required=\"True\" desc=\"Specifies the name of the XML table for which the schema file will be created.\" /><input name=\"URI\" desc=\"Specifies the Uniform Resource Identifier (URI) of the XML resource from which the schema will be generated.\" /><input name=\"XPath\" desc=\"Specifies the XPath expression that identifies a repeating element at the same hierarchy level within the XML document. This path determines how the document is divided into multiple rows.\" /><input name=\"WriteToFile\" desc=\"Indicates whether the generated schema should be written directly to a file. The default value is 'true'. To write the schema to FileStream or FileData instead, set to 'false'.\" /><input name=\"FileName\" other:ispath=\"true\" desc=\"Specifies the full name and path of the generated schema file.\" /><input name=\"FileStream\" streamoutput=\"true\" desc=\"Provides an output stream for writing the generated schema. Used only if WriteToFile is set to 'false'.\" /><input name=\"Method\" default=\"GET\" desc=\"Defines the HTTP method used to retrieve the XML data, such as GET or POST.\" /><input name=\"ContentType\" desc=\"Specifies the Content-Type header included in the request, particularly when sending data through the PostData field.\" /><input name=\"Data\" desc=\"When applicable, contains the data payload to be sent in the body of the HTTP request.\" /><output name=\"Result\" desc=\"Indicates whether or not the operation was successful.\" /><output name=\"FileData\" desc=\"Returns the generated schema content encoded in base64. This output is provided only when WriteToFile is set to 'false' and FileStream is not used.\" /></api:info><api:call op=\"xmlproviderCreateSchema\"><api:push /></api:call></api:script>");
    // Each api:check copies an optional input such as AccessType, Scope or AccessToken into an
    // OAuthParam attribute only when the caller supplied it. The operation attribute is then set
    // before the shared OAuth operation is called.
    xmlScripts.put("GETOAUTHACCESSTOKEN.RSB", "<api:script xmlns:api=\"http://scriptlang.example/ns?v1\" xmlns:xs=\"http://www.dataprovider.example/ns/script/2\" xmlns:other=\"http://scriptlang.example/other?v1\"><api:info title=\"GetOAuthAccessToken\" desc=\"Obtains the OAuth access token to be used for authentication with data sources using OAuth.\"><input name=\"Other_Options\" desc=\"Other options to control behavior of OAuth.\" /><input name=\"Cert\" desc=\"Path for a personal certificate .pfx file. Only available for OAuth 1.0.\" /><input name=\"Cert_Password\" desc=\"Personal certificate password. Only available for OAuth 1.0.\" /><input name=\"AuthToken\" desc=\"The request token returned by GetOAuthAuthorizationUrl. Available only for OAuth 1.0.\" /><input name=\"AuthKey\" desc=\"The request secret key returned by GetOAuthAuthorizationUrl. Available only for OAuth 1.0.\" /><input name=\"AuthSecret\" desc=\"The legacy name for AuthKey, included for compatibility.\" /><input name=\"Sign_Method\" values=\"HMAC-SHA1,PLAINTEXT\" default=\"HMAC-SHA1\" desc=\"The signature method used to calculate the signature for OAuth 1.0.\" /><input name=\"GrantType\" values=\"CODE,PASSWORD,CLIENT,REFRESH\" desc=\"Authorization grant type. Only available for OAuth 2.0.\" /><input name=\"Post_Data\" desc=\"The post data to submit, if any.\" /><input name=\"AuthMode\" values=\"APP, WEB\" default=\"WEB\" desc=\"The type of authentication mode to use.\" /><input name=\"Verifier\" desc=\"The verifier code returned by the data source after permission for the app to connect has been granted.  WEB AuthMode only.\" /><input name=\"Scope\" desc=\"The scope of access to the APIs.  By default, access to all APIs used by this data provider will be specified.\" /><input name=\"CallbackURL\" desc=\"This field determines where the response is sent. \" /><input name=\"Prompt\" desc=\"This field indicates the prompt to present the user. It accepts one of the following values: NONE, CONSENT, SELECT ACCOUNT. The default is SELECT_ACCOUNT, so a given user will be prompted to select the account to connect to. If it is set to CONSENT, the user will see a consent page every time, even if they have previously given consent to the application for a given set of scopes. Lastly, if it is set to NONE, no authentication or consent screens will be displayed to the user.\" default=\"SELECT_ACCOUNT\" /><input name=\"AccessType\" desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" /><input name=\"State\" desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Google authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.\" /><output name=\"OAuthAccessTokenSecret\" desc=\"The OAuth access token secret.\" /><output name=\"OAuthRefreshToken\" desc=\"A token that may be used to obtain a new access token.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime on the access token.\" /><output name=\"*\" desc=\"Other outputs that may be returned by the data source.\" /></api:info><api:check attr=\"_input.AccessType\"><api:set attr=\"OAuthParam:access_type\" value=\"[_input.AccessType]\" /></api:check><api:check attr=\"_input.Scope\"><api:set attr=\"OAuthParam:scope\" value=\"[_input.Scope]\" /></api:check><api:check attr=\"_input.AccessToken\"><api:set attr=\"OAuthParam:access_token\" value=\"[_input.AccessToken]\" /></api:check><api:set attr=\"operation\" value=\"GetOAuthAccessToken\" /><api:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\"><api:push item=\"toout\" /></api:call></api:script>");
    // Same conditional mapping for AccessType and Scope as the access-token script, plus a fixed
    // response_type of CODE before the OAuth call.
    xmlScripts.put("GETOAUTHAUTHORIZATIONURL.RSB", "<api:script xmlns:api=\"http://scriptlang.example/ns?v1\" xmlns:xs=\"http://www.dataprovider.example/ns/script/2\" xmlns:other=\"http://scriptlang.example/other?v1\"><api:info title=\"GetOAuthAuthorizationURL\" desc=\"Obtains the OAuth authorization URL used for authentication with data sources using OAuth.\"><input name=\"Cert\" desc=\"Path for a personal certificate .pfx file. Only available for OAuth 1.0.\" /><input name=\"Cert_Password\" desc=\"Personal certificate password. Only available for OAuth 1.0.\" /><input name=\"Sign_Method\" values=\"HMAC-SHA1,PLAINTEXT\" default=\"HMAC-SHA1\" desc=\"The signature method used to calculate the signature for OAuth 1.0.\" /><input name=\"Scope\" desc=\"The scope of access to the APIs.  By default, access to all APIs used by this data provider will be specified.\" /><input name=\"CallbackURL\" desc=\"The URL the user will be redirected to after authorizing your application.\" /><input name=\"Prompt\" desc=\"This field indicates the prompt to present the user. It accepts one of the following values: NONE, CONSENT, SELECT ACCOUNT. The default is SELECT_ACCOUNT, so a given user will be prompted to select the account to connect to. If it is set to CONSENT, the user will see a consent page every time, even if they have previously given consent to the application for a given set of scopes. Lastly, if it is set to NONE, no authentication or consent screens will be displayed to the user.\" default=\"SELECT_ACCOUNT\" /><input name=\"AccessType\" desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" /><input name=\"State\" desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the Google authorization server and back. Possible uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" /><input name=\"Other_Options\" desc=\"Other options to control the behavior of OAuth.\" /><input name=\"*\" /><output name=\"AuthToken\" desc=\"The authorization token, passed into the GetOAuthAccessToken stored procedure.\" /><output name=\"AuthKey\" desc=\"The authorization secret token, passed into the GetOAuthAccessToken stored procedure.\" /><output name=\"AuthSecret\" desc=\"A legacy name used for AuthKey, accepted for compatibility.\" /><output name=\"URL\" desc=\"The URL to complete user authentication.\" /></api:info><api:check attr=\"_input.AccessType\"><api:set attr=\"OAuthParam:access_type\" value=\"[_input.AccessType]\" /></api:check><api:check attr=\"_input.Scope\"><api:set attr=\"OAuthParam:scope\" value=\"[_input.Scope]\" /></api:check><api:set attr=\"response_type\" value=\"CODE\" /><api:set attr=\"Operation\" value=\"GetOAuthAuthorizationURL\" /><api:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\"><api:push item=\"toout\" /></api:call></api:script>");
    // Lists files under a path relative to the connection URI; the CreatedAt output uses -1 when
    // the storage cannot report a creation time.
    xmlScripts.put("LISTFILES.RSB", "<rsb:script xmlns:rsb=\"http://www.scriptbus.example/ns/script/2\"><rsb:info title=\"ListFiles\" desc=\"Lists all available XML files within a specified local or cloud-based directory, including file names and paths.\"><input name=\"Mask\" xs:type=\"string\" desc=\"Specifies a filter mask to limit which files are listed. To include only XML files, use '*.xml'.\" /><input name=\"Path\" xs:type=\"string\" desc=\"Specifies the directory path from which files will be listed, relative to the Uniform Resource Identifier (URI) defined in the connection.\" /><output name=\"FileName\" xs:type=\"string\" desc=\"Returns the name of each XML file found within the specified directory.\" /><output name=\"LastModified\" xs:type=\"long\" desc=\"Returns the Unix timestamp representing the date and time when the file was last modified.\" /><output name=\"CreatedAt\" xs:type=\"long\" desc=\"Returns the Unix timestamp representing when the file was originally created. A value of -1 indicates that the storage system does not support this information.\" /><output name=\"URI\" xs:type=\"string\" desc=\"Returns the URI of the listed file.\" /></rsb:info><rsb:push op=\"utiladoListFiles\" /></rsb:script>");
    // A refresh reuses the GetOAuthAccessToken operation with grant_type fixed to REFRESH and
    // authmode to WEB, so only OAuthRefreshToken is required.
    xmlScripts.put("REFRESHOAUTHACCESSTOKEN.RSB", "<api:script xmlns:api=\"http://scriptlang.example/ns?v1\" xmlns:xs=\"http://www.dataprovider.example/ns/script/2\" xmlns:other=\"http://scriptlang.example/other?v1\"><api:info title=\"RefreshOAuthAccessToken\" desc=\"Exchanges a refresh token for a new access token.\"><input name=\"OAuthRefreshToken\" required=\"true\" desc=\"The refresh token returned from the original authorization code exchange.\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The authentication token returned from the data source. This can be used in subsequent calls to other operations for this particular service.\" /><output name=\"OAuthAccessTokenSecret\" desc=\"The new OAuthAccessTokenSecret returned from the service.\" /><output name=\"OAuthRefreshToken\" desc=\"The authentication token returned from the data source. This can be used in subsequent calls to other operations for this particular service.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime on the access token.\" /></api:info><api:set attr=\"grant_type\" value=\"REFRESH\" /><api:set attr=\"authmode\" value=\"WEB\" /><api:set attr=\"Operation\" value=\"GetOAuthAccessToken\" /><api:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\"><api:push item=\"toout\" /></api:call></api:script>");
    // Marked hidden through its info attribute, and takes a required product key and file
    // location.
    xmlScripts.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.scriptbus.example/ns/script/2\"><rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
    // CacheType is limited to the listed values, and Name narrows the clearing to one table or
    // procedure.
    xmlScripts.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.scriptbus.example/ns/script/2\"><rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\"><input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" /><input name=\"Name\" desc=\"The table or procedure name.\" /></rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>");
    // Pushes the same core operation as the activation script, but requires a name, an email and a
    // file location instead of a product key.
    xmlScripts.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.scriptbus.example/ns/script/2\"><rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"Name\" required=\"true\" desc=\"The user name.\" /><input name=\"Email\" required=\"true\" desc=\"The user email address.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
    // Declares only one extension attribute, NextPageToken, and calls no operation, so it
    // describes a column without producing rows.
    xmlScripts.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptbus.example/ns/script/2\"><rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\"><attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" /></rsb:info></rsb:script>");
  }
}
