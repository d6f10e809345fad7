/*
 * Gets temporary credentials by posting a SAML assertion, role ARN and principal ARN as JSON to
 * the regional Lake Formation AssumeDecoratedRoleWithSAML endpoint. The request gets JSON accept
 * and content types, fixed query parameters and an x-amz-date header, goes through prepareRequest,
 * and is sent as a POST with sendRequest. The inherited expiration field is then rewritten as a
 * timestamp string.
 */
package EvneVel;

public class LakeFormationSamlAssumer  extends CredentialProvider {

    @Override
    public void authenticate(ProviderContext ws, PropertyMap map) throws QueryException {
      String samlAssertion = map.get("SamlAssertion");
      String roleArns = map.get("RoleARN");
      String principalArn = map.get("PrincipalARN");
      PropertyMap queryParams = PropertyMaps.create();
      StringUtil.addValues(queryParams, AwsConstants.QUERY_PARAMETERS, new String[0]);

      HttpRequest request = new HttpRequest(map, ws.getHttpClient());
      request.setAccept("application/json");
      request.setContentType("application/json");
      request.setQueryParameters(queryParams);
      // The date header uses the compact basic format in UTC, for example 20240101T120000Z.
      request.setHeader("x-amz-date", XmlRuntime.fromMillis(System.currentTimeMillis(), true).format("yyyyMMdd'T'HHmmss'Z'"));

      prepareRequest(request);

      JsonBuilder bodyPayload = new JsonBuilder();
      // Path creation lets the puts build the intermediate json object that holds the three
      // fields.
      bodyPayload.setCreatePaths(true);
      bodyPayload.put("/json/RoleArn", roleArns, JsonValueType.STRING);
      bodyPayload.put("/json/PrincipalArn", principalArn, JsonValueType.STRING);
      bodyPayload.put("/json/SAMLAssertion", samlAssertion, JsonValueType.STRING);

      request.setUrl("https://lakeformation." +
        AwsRegions.getDomain(CredentialProvider.getRegion(map)) + "/AssumeDecoratedRoleWithSAML");
      sendRequest(request, "POST", bodyPayload.toString(), null, true);

      // expiration is read as epoch seconds, possibly fractional, and truncated: "1700000000.5"
      // becomes 1700000000 seconds before conversion.
      expiration = XmlRuntime.fromEpochSeconds((long) Double.parseDouble(expiration), true).toString();
    }


} // EOF
