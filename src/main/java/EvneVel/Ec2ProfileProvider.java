/*
 * Builds the form parameters of an STS AssumeRoleWithWebIdentity call from the connection's
 * settings and the command bag, and posts them to the endpoint once the web identity token has
 * been read from a file when the setting names one.
 */
package EvneVel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Sends an STS AssumeRoleWithWebIdentity request: temporary keys of the bag's RoleARN for its
 * AWSWebIdentityToken (the token, or the file that holds it).
 */
public class Ec2ProfileProvider extends AwsAction
{
    @Override
    public void addActionParameters(ConnectionSettings connection, PropertyBag command) throws QueryException
    {
        setActionName("AssumeRoleWithWebIdentity");
        initialize(connection, command);
        String token = command.get("AWSWebIdentityToken");
        try
        {
            // A value that names an existing regular file is replaced by that file's trimmed text;
            // any other value is sent as the token itself.
            if(StringUtil.isFilePath(token) && Files.isRegularFile(Paths.get(token)))
                token = Files.readString(Paths.get(token)).trim();
        }
        catch(IOException ex)
        {
            // A failed read becomes a QueryException of category CORE that is caused by the
            // IOException.
            throw ExceptionWrapper.wrap(ex);
        }
        // Names and values alternate in the list.
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add("Action");
        parameters.add("AssumeRoleWithWebIdentity");
        parameters.add("Version");
        parameters.add("2011-06-15");
        parameters.add("RoleArn");
        parameters.add(command.get("RoleARN"));
        parameters.add("RoleSessionName");
        parameters.add(Utils.defaultIfEmpty(command.get("_role_session_name"), "EvneVel"));
        parameters.add("DurationSeconds");
        parameters.add(Utils.defaultIfEmpty(command.get("TemporaryTokenDuration"), "3600"));
        parameters.add("WebIdentityToken");
        parameters.add(token);
        sendRequest(endpoint, "POST", null, parameters, true);
    }
}
