/*
 * Builds the AssumeRole form as alternating names and values and posts it through
 * AwsAction.sendRequest. That method drops any pair whose value is null, so ExternalId,
 * SerialNumber and TokenCode go out only when the bag holds them.
 */
package EvneVel;

import java.util.ArrayList;

/**
 * Sends an STS AssumeRole request for the bag's RoleARN, with its MFA serial and token when set.
 */
public class AssumeRoleAction extends AwsAction
{
    @Override
    public void addActionParameters(ConnectionSettings connection, PropertyBag command) throws QueryException
    {
        // sendRequest reads this name to choose signing and to find
        // AssumeRoleResponse/AssumeRoleResult/Credentials in the answer.
        setActionName("AssumeRole");
        initialize(connection, command);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add("Action");
        parameters.add("AssumeRole");
        parameters.add("Version");
        parameters.add("2011-06-15");
        parameters.add("RoleArn");
        parameters.add(command.get("RoleARN"));
        parameters.add("RoleSessionName");
        parameters.add(Utils.defaultIfEmpty(command.get("_role_session_name"), "EvneVel"));
        parameters.add("DurationSeconds");
        parameters.add(Utils.defaultIfEmpty(command.get("Duration"), "3600"));
        parameters.add("ExternalId");
        parameters.add(command.get("AwsExternalId"));
        parameters.add("SerialNumber");
        parameters.add(command.get("MfaSerial"));
        parameters.add("TokenCode");
        parameters.add(command.get("MfaToken"));
        // Passing true keeps the answer's keys, session token and expiration.
        sendRequest(endpoint, "POST", null, parameters, true);
    }
}
