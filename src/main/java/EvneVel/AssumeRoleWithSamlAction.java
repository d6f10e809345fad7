/*
 * Builds an AssumeRoleWithSAML query and sends it by POST to the endpoint. The assertion and the
 * role and principal ARNs come from the command, the duration comes from the command or defaults
 * to 3600 seconds, and the policy comes from the connection.
 */
package EvneVel;

import java.util.ArrayList;

/**
 * Sends an AssumeRoleWithSAML request.
 */
public class AssumeRoleWithSamlAction extends AwsAction
{
	@Override
	public void addActionParameters( ConnectionSettings connection, PropertyBag command ) throws QueryException
	{
		setActionName( "AssumeRoleWithSAML" );

		// Runs after the action name is set and before any parameter is read.
		initialize( connection, command );

		String samlAssertion = command.get( "SamlAssertion" );
		String roleARN = command.get( "RoleARN" );
		String principalARN = command.get( "PrincipalARN" );
		String duration = Utils.defaultIfEmpty( command.get( "Duration" ), "3600" );
		String policy = connection.getProperty( "Policy" );

		// Entries alternate name then value, so every name must be followed directly by its value.
		ArrayList<String> parameters = new ArrayList<String>();
		parameters.add( "Action" );
		parameters.add( "AssumeRoleWithSAML" );
		parameters.add( "DurationSeconds" );
		parameters.add( duration );
		parameters.add( "Version" );
		parameters.add( "2011-06-15" );
		parameters.add( "RoleArn" );
		parameters.add( roleARN );
		parameters.add( "PrincipalArn" );
		parameters.add( principalARN );
		parameters.add( "SAMLAssertion" );
		parameters.add( samlAssertion );
		parameters.add( "Policy" );
		parameters.add( policy );
		sendRequest( endpoint, "POST", null, parameters, true );
	}
}
