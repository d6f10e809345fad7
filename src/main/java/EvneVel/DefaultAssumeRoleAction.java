package EvneVel;

import java.util.ArrayList;

/**
 * Sends an STS GetSessionToken request: temporary keys for the bag's own keys, with its MFA serial
 * and token when set, where no role is given.
 */
public class DefaultAssumeRoleAction extends AwsAction
{
    @Override
    public void addActionParameters(ConnectionSettings connection, PropertyBag command) throws QueryException
    {
        setActionName("GetSessionToken");
        initialize(connection, command);
        // Names and values alternate in this list, in pairs.
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add("Action");
        parameters.add("GetSessionToken");
        parameters.add("Version");
        parameters.add("2011-06-15");
        parameters.add("DurationSeconds");
        // The duration is 3600 seconds, one hour, when Duration is empty.
        parameters.add(Utils.defaultIfEmpty(command.get("Duration"), "3600"));
        parameters.add("SerialNumber");
        // The MFA serial and token are added even when unset, as null values.
        parameters.add(command.get("MfaSerial"));
        parameters.add("TokenCode");
        parameters.add(command.get("MfaToken"));
        sendRequest(endpoint, "POST", null, parameters, true);
    }
}
