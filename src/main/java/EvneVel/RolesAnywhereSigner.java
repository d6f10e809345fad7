package EvneVel;

import java.util.Enumeration;

/**
 * Builds and sends requests signed for AWS IAM Roles Anywhere.
 */
public class RolesAnywhereSigner
{
	/**
	 * Build and send a signed Roles Anywhere request, returning its response.
	 * 
	 * @param conn the connection to use
	 * @param args the request arguments
	 * @return the response
	 * @throws QueryException
	 */
	public static RolesAnywhereResponse sendSignedRequest(ConnectionInfo conn, RolesAnywhereArgs args)
	throws QueryException
	{
		ArgumentCheck.notNull(conn, "connection");
		ArgumentCheck.notNull(args, "args");
		
		// Build the signed request
		SignedRequest sreq = buildSignedRequest(args);
		
		// Build the HTTP request
        WebRequest req = ConfigParser.createRequest(conn);
		req.setUrl(sreq.getUrl());
		
		// Add any headers
	    Enumeration<?> headerEnum = StringUtil.keys(sreq.getHeaders()); 
        while (headerEnum.hasMoreElements())
        {
            String k = (String)headerEnum.nextElement();
            String v = (String)sreq.getHeaders().get(k);
            
            // Content-Type goes through its own setter rather than addHeader, so it is not sent
            // twice.
            if (StringUtil.equalsIgnoreCase(k, "Content-Type"))
            	req.setContentType(v);
            else
            	req.addHeader(k, v);
        }
		    
		// Create the request wrapper
	    RequestWrapper wReq = new RequestWrapper(req);
	    
	    // Add a payload, if any
	    wReq.setPayload(sreq.getPayload());
	    
	    // Send the request and convert the response
	    HttpExecutor httpExe = new HttpExecutor(); 
		return RolesAnywhereResponse.fromHttp(httpExe.execute(wReq, sreq.getSettings()));
	}
	
	public static SignedRequest buildSignedRequest(RolesAnywhereArgs args)
	throws QueryException
	{
		ArgumentCheck.notNull(args, "args");
		
		// Parse the certificate details
		CertificateManager ib = new CertificateManager();
		ib.load(99, args.getCertificate(), args.getCertificatePassword(), "*");
		
		// Convert the certificate to pem format and keep the credential id
		String pemCert = StringUtil.decodeBytes(ib.getCertificatePem());
		// The credential id in the Authorization header is the certificate serial number written
		// in decimal.
		String credId = StringUtil.toDecimal(ib.getSerialNumber());
		
		// Extract the base-64 part of the cert (i.e. remove the begin and end lines)
		String certB64 = extractPemBody(pemCert, "CERTIFICATE");
		
		// Setup the request
		SignedRequest sreq = new SignedRequest(
			args.getRegion(),
			certB64,
			args.getTimestamp(), 
			args.getTrustAnchorArn(),
			args.getProfileArn(),
			args.getRoleArn(),
			args.getSessionDuration());
		
		// Get the payload hash
		String payloadHash = sreq.getPayloadHash();
		
	    String region = args.getRegion();
	    
	    // Set up the credential scope
	    String datePart = args.getTimestamp().format("yyyyMMdd");
	    // The credential scope is date/region/rolesanywhere/aws4_request, for example
	    // "20240101/us-east-1/rolesanywhere/aws4_request".
	    String credPart = datePart + "/" + StringUtil.format("{0}/rolesanywhere/aws4_request", false, new Object[]{region});
	    
	    // Parse the private key to check it
	    ib.load(99, args.getPrivateKey(), args.getPrivateKeyPassword(), "*");
	    String keyType = ib.getKeyAlgorithm();
	    String sigAlg;
	    String accessKeyLabel;
	    
		// Only RSA and ECDSA keys are accepted; any other key type fails before signing.
		if (StringUtil.contains(keyType, "RSA", true))
		{
			sigAlg = "RSA";
			accessKeyLabel = "RSA";
		}
		else if (StringUtil.contains(keyType, "ECDSA", true))
		{
			sigAlg = "ECDSA";
			accessKeyLabel = "ECDSA";
		}
		else
		{
	    	throw ErrorFactory.create(new ErrorInfo(ErrorCategory.CORE, 0, "Unsupported signature algorithm: " + keyType));
		}
		
		String algName = StringUtil.format("AWS4-X509-{0}-SHA256", false, new Object[]{accessKeyLabel});
		
		// Build the string to sign
		String sts = StringUtil.format("{0}\n{1}\n{2}\n{3}", false, new Object[]{
			algName,
			args.getTimestamp().format("yyyyMMdd'T'HHmmss'Z'"),
			credPart,
			payloadHash});
	    
	    // Sign the string to sign
	    String sig = signDigest(sigAlg, ib.getPrivateKey(), sts);
	    
	    // Build the authorization header
	    String auth =
	    		StringUtil.format("{0} Credential={1}/{2}, SignedHeaders={3}, Signature={4}", false, new Object[]{
	    			algName,
	    			credId,
	    			credPart,
	    			"content-type;host;x-amz-date;x-amz-x509",
	    			sig});
	    
	    // Add the auth header to the request
	    sreq.getHeaders().put("Authorization", auth);
	    
		// Done
	    return sreq;
	}

	/**
	 * Extract PEM content from a residual string.
	 * 
	 * @param source the source string
	 * @param tokenName the PEM type to extract
	 * @return the object body
	 */
	private static String extractPemBody(String source, String tokenName)
	throws SourceException
	{
		// Check for the beginning token
		String begTok = "-----BEGIN " + tokenName + "-----";
		String endTok = "-----END " + tokenName + "-----";
		StringBuilder sb = new StringBuilder();
		
		// Clean the string and split by line
		String[] toks = source.split("\r?\n");
		
		// Trim each line
		for (int i = 0; i < toks.length; i++)
			toks[i] = toks[i].trim();
		
		// find each line that contains the begin or end token and remove it
		int beg = -1, end = -1;
		for (int i = 0; i < toks.length; i++)
		{
			if (StringUtil.startsWith(toks[i], begTok))
			{
				beg = i;
				// Markers may sit on the same line as the data, so they are cut off rather than
				// the whole line dropped.
				toks[i] = toks[i].substring(begTok.length());
			}
			if (StringUtil.endsWith(toks[i], endTok))
			{
				end = i;
				toks[i] = toks[i].substring(0, toks[i].length() - endTok.length());
				// Stops at the first end marker, so only the first PEM block is taken.
				break;
			}
		}
		
		// Check for error condition
		if (beg == -1)
			throw ErrorFactory.create(new ErrorInfo(ErrorCategory.CORE, 0x50005, 
				"PEM data does not start with expected begin marker: " + begTok));
		
	    if (end == -1)
	    	throw ErrorFactory.create(new ErrorInfo(ErrorCategory.CORE, 0x50005,
	    		"PEM data does not end with expected end marker: " + endTok));

	    // Merge the result
	    for (int i = beg; i <= end; i++)
		{
	    	sb.append(toks[i]);
		}
				
	    return sb.toString();
	}

	private static String signDigest(String keyType, String privKey, String digest)
	{
		if (keyType.equals("ECDSA"))
		{
			KeySigner sp = new KeySigner();
			sp.setKey(privKey);
			// ECDSA signatures use the format picked by this setting, and both key types give
			// lowercase output.
			sp.setConfig("ECDSASignatureFormat=1");
			sp.setInput(digest);
			sp.setHashInput(true);
			// Both signers hash the input with the same algorithm code 2.
			sp.setHashAlgorithm(2);
			sp.sign();
		    return StringUtil.decodeBytes(sp.getSignature()).toLowerCase();
		}

		// Otherwise, RSA
		RsaSigner sp = new RsaSigner();
		sp.setKey(privKey);
		sp.setInput(digest);
		sp.setHashInput(true);
		sp.setHashAlgorithm(2);
		sp.sign();
	    return StringUtil.decodeBytes(sp.getSignature()).toLowerCase();
	}
}
