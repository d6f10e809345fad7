package EvneVel;

import java.util.List;

/**
 * A call of the AWS Security Token Service (STS) that gives temporary keys: the action's parameters
 * are posted as a form to the endpoint (STSEndpointOverride, else that of the bag's Region), signed
 * with the bag's AccessKey and SecretKey unless the action takes a sign-in in their place
 * (AssumeRoleWithSAML, AssumeRoleWithWebIdentity), and the Credentials of the XML answer are kept.
 */
public abstract class AwsAction extends CredentialProvider
{
    /**
     * Commas around each name make indexOf match whole names only, so AssumeRole never matches
     * inside AssumeRoleWithSAML.
     */
    private static final String UNSIGNED_ACTIONS = ",AssumeRoleWithSAML,AssumeRoleWithWebIdentity,";

    protected String endpoint;
    private String actionName;
    private ConnectionSettings connection;
    private PropertyBag command;

    public abstract void addActionParameters(ConnectionSettings connection, PropertyBag command) throws QueryException;

    @Override
    public void authenticate(ProviderContext context, PropertyMap map) throws QueryException
    {
        addActionParameters((ConnectionSettings) context, (PropertyBag) map);
    }

    public void setActionName(String actionName)
    {
        this.actionName = actionName;
    }

    /**
     * Takes the connection and the bag the call is made with, and the endpoint.
     */
    public void initialize(ConnectionSettings connection, PropertyBag command) throws QueryException
    {
        this.connection = connection;
        this.command = command;
        endpoint = StringUtil.defaultIfEmpty(command.get("STSEndpointOverride"), "https://sts." + AwsRegions.getDomain(getRegion(command)));
    }

    /**
     * Sends the parameters (name, value, name, value, ...; a null value leaves its name out) as a
     * form with the method, and, with readCredentials set, keeps the keys of the answer.
     */
    protected void sendRequest(String url, String method, String contentType, List<String> parameters, boolean readCredentials) throws QueryException
    {
        StringBuilder form = new StringBuilder();
        // Parameters are read two at a time. A last name without a value is ignored.
        for(int i = 0; i + 1 < parameters.size(); i += 2)
            if(parameters.get(i + 1) != null)
                form.append(form.length() > 0 ? "&" : "").append(StringUtil.urlEncode(parameters.get(i))).append('=').append(StringUtil.urlEncode(parameters.get(i + 1)));
        HttpRequest request = new HttpRequest(command, connection.getQueryLog());
        prepareRequest(request);
        request.setUrl(url);
        request.setContentType(StringUtil.defaultIfEmpty(contentType, "application/x-www-form-urlencoded; charset=utf-8"));
        request.setErrorMessageXPath("/ErrorResponse/Error/Message");
        // Actions in the unsigned list skip both the key check and the signing.
        if(UNSIGNED_ACTIONS.indexOf("," + actionName + ",") < 0)
        {
            if(StringUtil.isEmpty(command.get("AccessKey")) || StringUtil.isEmpty(command.get("SecretKey")))
                throw ExceptionFactory.invalidInput("An Access Key and a Secret Key are needed for the STS call " + actionName + ".");
            // The exact form string that is signed is the one sent as the payload, so the payload
            // hash matches the body.
            AccessKeySigner.sign(request, "sts", getRegion(command), command.get("AccessKey"), command.get("SecretKey"), url, method, form.toString());
        }
        RequestWrapper transfer = new RequestWrapper(request);
        transfer.setPayload(form.toString());
        String answer = new HttpExecutor().execute(transfer, method);
        if(readCredentials)
        {
            XmlXPath xpath = new XmlXPath(answer);
            // For AssumeRole this is /AssumeRoleResponse/AssumeRoleResult/Credentials/.
            String path = "/" + actionName + "Response/" + actionName + "Result/Credentials/";
            accessKey = text(xpath, path + "AccessKeyId");
            secretKey = text(xpath, path + "SecretAccessKey");
            sessionToken = text(xpath, path + "SessionToken");
            expiration = text(xpath, path + "Expiration");
        }
    }

    private static String text(XmlXPath xpath, String path) throws QueryException
    {
        // A missing element gives null rather than an error.
        if(!xpath.hasPath(path))
            return null;
        xpath.select(path);
        return xpath.text();
    }
}
