/*
 * Serves the generic external-storage operations over plain HTTP. Status checks send a HEAD unless
 * another method is configured, falling back to a full fetch; fetch and delete send their method,
 * and listing returns a single virtual node. Every request goes through sendRequest, which reads
 * the settings, builds the content type, query string and body, and has createRequest build and
 * sign an HttpRequest. It then sends that request through a new HttpTransfer. That transfer is
 * kept in a field, so delete reads its response afterwards and flush and close act on it. Uploads
 * are refused.
 */
package EvneVel;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Represents http / https storage provider - adapter to the <code>HttpRequest</code> class. 
 */
public class HttpStorage implements ExternalStorage
{
    /**
     * Class constructor.
     */
    public HttpStorage (StorageSettings settings, ProgressListener progressListener) throws QueryException
    {
        this.settings = settings;
        this.listener = progressListener;
    }

    
    //region ExternalStorage Members

    /**
     * Gets node status. 
     * @param node Node.
     */
    @Override
    public NodeStatus getStatus (StorageNode node) throws QueryException
    {   
        // With this flag set the HEAD attempt is skipped entirely: a successful fetch means the
        // node is reported as a file, and any fetch error propagates unchanged.
        if (useGetForStatus ())
        {
            fetch (node);
            return new NodeStatus (NodeStatus.Kind.FILE, null);
        }
        
        try
        {
            // A configured method overrides HEAD here as well, so a method setting of POST makes
            // the status check send a POST. Upper-casing lets buildBody and contentType compare
            // against exact uppercase names.
            String method = settings.getOrDefault ("method", "HEAD").toUpperCase ();
            sendRequest (method, node.getPath ()); // HEAD
            
            return new NodeStatus (NodeStatus.Kind.FILE, null);
        }
        catch (Exception ex)
        {
            // A connector error is first passed through mapNotFound, so a 404 becomes a not-found
            // error. The mapped error is rethrown when it carries details or error code 524290;
            // otherwise handling continues below.
            if (ex instanceof ConnectorException)
            {
                // map a 404 response to a not-found error
                ConnectorException nfex = mapNotFound (node, (ConnectorException)ex);
                if (nfex.getDetails () != null)
                    throw nfex;
                if (nfex.getErrorCode () == 524290)
                    throw nfex;
            }
            
            // Cancellation, timeout and authorization failures are rethrown without trying the GET
            // fallback.
            if (ExceptionHelper.isCancellation (ex) ||
                ExceptionHelper.isTimeout (ex) || 
                ExceptionHelper.isAuthorizationError (ex))
                throw ex;
                
            // log any error in the query log
            QueryLog qLog = settings.getQueryLog ();
            // Logging at level 3 happens only when a query log is configured; the fallback runs
            // either way.
            if (qLog != null)
                qLog.log (3, Constants.STORAGE_CATEGORY, "Error checking node status using HEAD request. Fallback to GET. Node: [{0}]. Original exception: [{1}].", node.getPath (), StringHelper.getMessage (ex));

            // fallback to GET
            fetch (node);
            // Reaching this line means the GET fallback succeeded, so the node is reported as a
            // file.
            return new NodeStatus (NodeStatus.Kind.FILE, null);
        }
    }


    /**
     * Download node data.
     * @param node Node.
     */
    @Override
    public void fetch (StorageNode node) throws QueryException
    {
        try {
            // now try to get the content
            String method = settings.getOrDefault ("method", "GET").toUpperCase ();
            // fetch returns nothing itself; the downloaded response stays with the HttpTransfer
            // that sendRequest stores in the transfer field.
            sendRequest (method, node.getPath ());            
        }
        catch (ConnectorException ex) {
            // Only a 404 becomes a not-found error; other connector errors are rethrown unchanged,
            // and other QueryExceptions are not caught here at all.
            throw mapNotFound (node, ex); 
        }
    }

    /**
     * List object properties.
     * @param parentNode Node.
     */
    @Override
    public NodeCollection listChildren (StorageNode parentNode)
                    throws QueryException
    {
        // HTTP offers no listing, so the collection holds at most one node. That node has the
        // normalized parent path, the name streamedtable and true as its fourth argument, as
        // S3Storage passes for file entries. addIfMatching may still leave it out.
        NodeCollection collection = StorageHelper.createCollection (settings);
        
        // a single virtual file
        StorageNode node = new StorageNode (
            settings.getStorageId (), 
            PathHelper.normalizePath (parentNode.getPath ()),
            "streamedtable",
            true);
        collection.addIfMatching (node);

        return collection;
    }

    
    /**
     * Delete file.
     * @param node Node.
     */
    @Override
    public boolean delete (StorageNode node)
    {
        try {
            String method = "DELETE";
            sendRequest (method, node.getPath ());
            
            // Success is judged from the response text of the transfer that sendRequest just
            // stored, not only by the absence of an exception.
            String message = transfer.getResponse ();
            return StorageHelper.isSuccessResponse (message);
        }
        catch (Exception ex)
        {
            // Any failure, including settings errors raised while the request is being built, is
            // logged and reported as false instead of thrown.
            StorageHelper.logError (settings.getQueryLog (), ex);
            return false;
        }
    }

    /**
     * Close the connection, flush data, release resources.
     */
    @Override
    public void close ()
    {
        // The listener is closed before the transfer. transfer stays null until the first request
        // has been sent, hence the null check.
        if (listener != null)
            listener.close ();
            
        if (transfer != null)
            transfer.close ();
    }

    
    /**
     * Upload stream to node.
     * @param node Node.
     * @param sourceData Data to upload.
     */
    @Override
    public void writeStream (StorageNode node, InputStream sourceData) throws QueryException
    {
        // Writing is refused for every node.
        throw StorageErrors.notSupported ();
    }

        
    /**
     * Flush buffered data to node.
     */
    @Override
    public void flush ()
    {
        if (listener != null)
            listener.flush ();
        if (transfer != null)
            transfer.flush ();
    }

    //endregion
    
    
    //region Request processings
    
    private static ConnectorException mapNotFound (StorageNode node, ConnectorException ex)
    {
        // The status code is compared as text, so only an exact 404 is mapped; any other status
        // returns the same exception object.
        String status = ExceptionHelper.getStatusCode (ex);
        if ("404".equals (status))
            return StorageErrors.notFound (node.getPath (), ex);
        
        return ex;
    }
    
    /**
     * Reports whether the request would read from local disk. The __genhttptestfile setting, a
     * response, request or log file, or a certificate or trusted certificate given as a file path
     * each count. createRequest then demands the ReadFromLocalFile permission.
     */
    private boolean isLocalFile (HttpRequest request)
                throws QueryException
    {
        if (!StringHelper.isNullOrEmpty (this.settings.get ("__genhttptestfile")))
            return true;
        
        if (!StringHelper.isNullOrEmpty (request.getResponseFile ()))
            return true;
            
        if (!StringHelper.isNullOrEmpty (request.getRequestFile ()))
            return true;
        
        if (!StringHelper.isNullOrEmpty (request.getCertificate ()) && StringHelper.isFilePath (request.getCertificate ()))
            return true;
    
        if (!StringHelper.isNullOrEmpty (request.getTrustedCertificate ()) && StringHelper.isFilePath (request.getTrustedCertificate ()))
            return true;
        
        if (!StringHelper.isNullOrEmpty (request.getLogFile ()))
            return true;

        return false;
    }
    
    /**
     * Sends request to http[s] service. 
     * @param method HTTP request method, e.g. GET, PUT, POST.
     * @param url URL.
     */
    private void sendRequest (String method, String url) throws QueryException
    {
        // The default Disabled matches neither 1.0 nor 2.0, so without an explicit version
        // createRequest never signs with OAuth.
        String version = this.settings.getOrDefault ("version", "Disabled");
        String token = this.settings.get ("token");
        String postData = this.settings.get ("data");
        
        // set content type
        String contentType = contentType (method, this.settings.get ("contenttype"));

        // build query string that contains custom url parameters
        String queryString = buildQuery (version, postData);
        
        // construct data for request body 
        String data = buildBody (method, postData, contentType, version, queryString);
        
        // create the request for the endpoint
        HttpRequest request = createRequest (method, url, contentType, version, token, queryString, data);
        
        // Each request replaces the previous transfer, so delete, flush and close only ever see
        // the most recent request.
        transfer = new HttpTransfer (request);
        transfer.setListener (listener);
        if (listener != null)
        {
            // The listener receives the headers before the body or form variables are attached to
            // the transfer.
            listener.onRequest (request.getHeaders (method));
        }
        
        // A non-empty body takes precedence. Form variables are added only when there is no body,
        // the post encoding is multipartformdata in any case, and at least one formvarname is
        // configured.
        if (!StringHelper.isNullOrEmpty (data))
            transfer.setBody (data);
        else if (StringHelper.equalsIgnoreCase (request.getPostEncoding (), "multipartformdata") && 
            this.settings.getCount ("formvarname") > 0)
        {
            int numberOfVars = this.settings.getCount ("formvarname");
            int numberOfValues = this.settings.getCount ("formvarvalue");
            
            // Names and values are paired by index, so two names with one value fail here before
            // anything is sent.
            if (numberOfVars != numberOfValues)
                throw StorageErrors.error ("Mismatch between formvarname and formvarvalue parameters.");
    
            for (int i = 0; i < numberOfVars; i++)
            {
                String formVarName = this.settings.getAt ("formvarname", i);
                String formVarValue = this.settings.getAt ("formvarvalue", i);
                
                transfer.addFormVariable (formVarName, formVarValue);
            }
        }
        
        try {
            transfer.send (method);
        }
        catch (QueryException ex)
        {
            // When IgnorePaginationStatusCode is set and the failure's status code equals it
            // ignoring case, the error is swallowed and the call returns normally. For example, a
            // setting of 404 turns a 404 response into a plain return.
            String successFor = this.settings.getConfigValue ("IgnorePaginationStatusCode");
            if (!StringHelper.isNullOrEmpty (successFor))
            {
                String statusCode = ExceptionHelper.getStatusCode (ex);
                if (StringHelper.equalsIgnoreCase (statusCode, successFor))
                    return;
            }
            
            throw ex;
        }
        
    }

    /**
     * Creates a new HttpRequest and sets the properties.
     * @param method Request method, e.g. POST, GET.
     * @param url Escaped url with custom parameters (if any).
     * @param contentType Content type.
     * @param version Version.
     * @param token Token.
     * @param queryString Raw query string from the user - not escaped.
     * @param data Data passed to the method.
     * @return Instance of the HttpRequest.
     */
    public HttpRequest createRequest (String method, String url, 
                                    String contentType, String version, 
                                    String token, String queryString, String data)
                        throws QueryException
    {
        HttpRequest request = new HttpRequest (this.settings.getEnvironment (), this.settings.getQueryLog ());
        // This is the same limit value S3Storage sets through TransferredDataLimit.
        request.setTransferLimit (10000000);
        request.setUrl (url);
        request.setAccept (settings.getOrDefault ("accept", ""));
        request.setErrorMessageXPath (settings.getAt ("errormsgxpath", 0));
        
        if (queryString.length () > 0)
        {
            int qmPos = url.indexOf ('?');
            if (qmPos > 0)
                url = url + '&' + queryString;
            else
                url = url + '?' + queryString;
        }
        
        // This replaces the URL set above with the one carrying the query string, and the signers
        // below receive this final URL.
        request.setUrl (url);
        request.setContentType (contentType);        
        
        // OAuth signing needs version 1.0 or 2.0, a non-empty token, and an authscheme other than
        // None in any case. Failing that, access-key signing is used when both keys are set; with
        // neither, the request goes unsigned.
        if (!StringHelper.isNullOrEmpty (version) && (version.equals ("1.0") || version.equals ("2.0"))
            && !StringHelper.isNullOrEmpty (token) && 
            !StringHelper.equalsIgnoreCase (settings.get ("authscheme"), "None"))
        {
            OAuthClient oauth = OAuthClient.create (settings.getOAuthContext ());

            oauth.setContentType (contentType);
            
            // HMAC-SHA1 is used whenever sign_method is empty.
            oauth.setSignatureMethod (StringHelper.defaultIfEmpty (settings.get ("sign_method"), "HMAC-SHA1"));
            oauth.setContentType (contentType);
            oauth.setTokenType (settings.get ("custom_token_type"));
            
            // The body is handed to the OAuth signer only when the query string is non-empty.
            if (queryString.length () > 0)
                oauth.setPostData (data);
                
            // The header is computed over the method and the URL including the appended query
            // string.
            String autHeader = OAuthSigner.buildAuthorizationHeader (oauth, method, url);
            request.setAuthorization (autHeader);
        }
        else if (!StringHelper.isNullOrEmpty (settings.get ("AccessKey")) &&
            !StringHelper.isNullOrEmpty (settings.get ("SecretKey")))
        {
            // A null body is signed as the empty string; apart from that, both branches pass the
            // same arguments.
            if (data != null)
            {
                AccessKeySigner.sign (
                    request,
                    settings.get ("AccessKey"),
                    settings.get ("SecretKey"),                   
                    url,
                    method,
                    data);
            }
            else
            {
                AccessKeySigner.sign (
                    request,
                    settings.get ("AccessKey"),
                    settings.get ("SecretKey"),                
                    url,
                    method,
                    "");
            }
        }
    
        boolean isFromLocalDisk = !StringHelper.isNullOrEmpty (data) && data.startsWith ("file://");
        if (isFromLocalDisk || isLocalFile (request))
            settings.getSecurityContext ().demand ("diskio", "ReadFromLocalFile");
        
        return request;
    }


    /**
     * Build query.
     * @param version Version.
     * @param postData Post data.
     * @return Constructed query.
     */
    public String buildQuery (String version, String postData)
                    throws QueryException
    {
        // customurlparams is copied first, unencoded, and the encoded paramname and paramvalue
        // pairs follow. An & is inserted only when both parts are non-empty.
        StringBuilder qs = new StringBuilder ();
        
        String customUrlParam = this.settings.get ("customurlparams");
        if (!StringHelper.isNullOrEmpty (customUrlParam))
            qs.append (this.settings.get ("customurlparams"));
        
        if (this.settings.getCount ("paramname") > 0)
        {
            int numberOfParams = this.settings.getCount ("paramname");
            int numberOfValues = this.settings.getCount ("paramvalue");
            
            if (numberOfParams != numberOfValues)
                throw StorageErrors.error ("Mismatch between paramname and paramvalue parameters.");
                
            ArrayList <NameValuePair> parameters = new ArrayList <NameValuePair> ();
            // Version 1.0 asks buildQueryString for OAuth 1 style encoding of the pairs; every
            // other version gets the default.
            boolean encodeForOauth1 = 
                !StringHelper.isNullOrEmpty (version) && version.equals ("1.0");
                    
            for (int i = 0; i < numberOfParams; i++)
            {
                String paramName = this.settings.getAt ("paramname", i);
                String paramVal = this.settings.getAt ("paramvalue", i);
                parameters.add (new NameValuePair (paramName, paramVal));
            }
            
            String encoded = ConfigParser.buildQueryString (
                parameters, 
                true, 
                false, 
                encodeForOauth1);
                    
            if (!StringHelper.isNullOrEmpty (encoded))
            {
                if (qs.length () > 0)
                    qs.append ('&');
                qs.append (encoded);
            }
        }
        
        return qs.toString ();
    }
    
    /**
     * Build body. There is no special body for GET method.
     * @param method Method.
     * @param postData Post data.
     * @param contentType Content type.
     * @param version Version.
     * @param queryString Query string.
     * @return Constructed body.
     */
    public String buildBody (String method, String postData, 
                                    String contentType, String version, String queryString)
                        throws QueryException
    {
        // encodepostdata counts as true when it is not set.
        boolean encodeData = StringHelper.toBoolean (
            this.settings.get ("encodepostdata"), 
            true);
        
        // The outer branch is taken for any method other than GET and DELETE, or for any method
        // with empty data. So GET with data x returns x untouched, GET without data returns null,
        // and POST without data returns the query string.
        if (!method.equals ("GET") &&
            !method.equals ("DELETE") ||
            StringHelper.isNullOrEmpty (postData))
        {   
            StringBuilder data = null;
            
            // HEAD, OPTIONS and any other method besides POST, PUT and PATCH get no body.
            if (!method.equals ("POST") &&
                !method.equals ("PUT") &&
                !method.equals ("PATCH"))
                return null;
                
            data = new StringBuilder ();
                
            // For POST, PUT and PATCH without data, the query string doubles as the request body.
            if (!StringHelper.isNullOrEmpty (postData))
            {
                // Only form-urlencoded bodies are encoded: OAuth-style for version 1.0 and URL
                // encoding otherwise. Any other content type, or encodepostdata set to false,
                // sends the data verbatim.
                if (encodeData && 
                    contentType != null &&
                    contentType.equals ("application/x-www-form-urlencoded"))
                {
                    // encode the form data
                    if (!StringHelper.isNullOrEmpty (version) && version.equals ("1.0"))
                        data.append (StringHelper.encodeOAuth (postData));
                    else
                        data.append (StringHelper.urlEncode (postData));
                }
                else
                {
                    data.append (postData);
                }
            }
            else
                return queryString;
            
            return data.toString ();
        }
        else
        {
            return postData;
        }
    }




    /**
     * Builds content type string. There is no special content type for GET
     * and DELETE methods.
     * @param method Method. 
     * @param contentType Content type.
     * @return Constructed content type.
     */
    public String contentType (String method, String contentType)
    {
        // Only POST, PUT and PATCH get the form-urlencoded default, which is the value buildBody
        // checks before encoding. For other methods the argument is returned as given, possibly
        // null or empty.
        if (method.equals ("POST") ||
            method.equals ("PUT") ||
            method.equals ("PATCH"))
        {
            // get content type
            if (StringHelper.isNullOrEmpty (contentType))
                contentType = "application/x-www-form-urlencoded";            // The default content type
        }
        
        return contentType;
    }
    
    private boolean useGetForStatus () throws QueryException 
    {
        // The flag is off unless HttpStorageUseGetRequestForNodeStatusCheck is set to true.
        return settings.getBoolean ("HttpStorageUseGetRequestForNodeStatusCheck", false);
    }
    

    //endregion

    //region private fields

    private HttpTransfer transfer;
    private final StorageSettings settings;
    private final ProgressListener listener;
        
    //endregion

}
