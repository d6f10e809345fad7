package EvneVel;

/**
 * Helper class to extract or put parameter values.
 */
public class ExecutionHelper
{
	private final ExecutionContext context;
	private final ConnectionSettings settings;
	private final ActionInvocation command;

	/**
	 * Instantiates a new helper.
	 *
	 * @param context
	 *            the context
	 * @param settings
	 *            connection settings
	 * @param command
	 *            the invoked command.
	 */
	public ExecutionHelper( ExecutionContext context, ConnectionSettings settings, ActionInvocation command )
	{
		this.context = context;
		this.settings = settings;
		this.command = command;
	}

	/**
	 * Extracts string value from a parameter.
	 *
	 * @param param
	 *            the parameter
	 * @return the parameter value
	 * @throws QueryException
	 *             the exception
	 */
	public String getStringValue( ParameterDef param ) throws QueryException
	{
		String paramName = param.getName();
		String value = context.getString( paramName );
		// A null value fails only for required parameters; an empty string passes.
		if( value == null && param.isRequired() )
		{
			throw ErrorFactory.create( "", "The field {0} is required to have a value in order to execute {1}.", param.getName(), command.getAction().getName() );
		}

		return value;
	}

	/**
	 * Extracts an object value from a parameter. By using the stream input and/or output settings, the
	 * value will be extracted via the "stream:" prefixed name.
	 *
	 * @param param
	 *            the parameter
	 * @return the object
	 * @throws QueryException
	 *             the exception
	 */
	public Object getValueObject( ParameterDef param ) throws QueryException
	{
		String paramName = param.getName();
		Object value = null;
		boolean isStreamInput = Utils.toBoolean( param.getAttribute( "StreamInput" ), false );
		boolean isStreamOutput = Utils.toBoolean( param.getAttribute( "StreamOutput" ), false );
		// Stream parameters are stored under the name with a "stream:" prefix, for example
		// "stream:Data".
		if( isStreamInput || isStreamOutput )
		{
			value = context.getObject( "stream:" + paramName );
		}
		else
		{
			value = context.getObject( paramName );
		}

		if( value == null && param.isRequired() )
		{
			throw ErrorFactory.create( "", "The field {0} is required to have a value in order to execute {1}.", param.getName(), command.getAction().getName() );
		}

		return value;
	}

	/**
	 * Sets the string value of the parameter.
	 *
	 * @param param
	 *            the parameter
	 * @param value
	 *            the value
	 * @throws QueryException
	 */
	public void setStringValue( ParameterDef param, String value ) throws QueryException
	{
		context.setString( param.getName(), value );
	}

	public void setBooleanValue( ParameterDef param, boolean value ) throws QueryException
	{
		context.setString( param.getName(), Utils.formatBoolean( value ) );
		// Flushed at once, so a failure recorded in handleError takes effect right away.
		context.flush();
	}

	/**
	 * Handles the error caused by action and sets appropriate parameter values or rethrows the
	 * exception if the execution should cease.
	 *
	 * @param executed
	 *            the parameter indicating the execution status.
	 * @param error
	 *            the parameter that should contain string message of the error.
	 * @param e
	 *            the error
	 * @throws QueryException
	 *             the exception
	 */
	public void handleError( ParameterDef executed, ParameterDef error, Exception e ) throws QueryException
	{
		// These errors stop execution and are rethrown instead of being written to the error
		// output.
		if( Errors.isCancellation( e ) || Errors.isInterruption( e ) || Errors.isTimeout( e ) || Errors.isFatal( e ) || Errors.isConnectionLoss( e ) )
		{
			throw Errors.wrap( ( Throwable )e );
		}
		if( e instanceof CodedException )
		{
			CodedException uex = ( CodedException )e;
			// This one code is always rethrown as it is.
			if( uex.getCode() == 0x00050002 )
			{
				throw uex;
			}
		}

		// Other errors are logged, their message goes into the error parameter, and executed is
		// set to false.
		String info = Utils.getMessage( e );
		settings.getLogger().log( 3, LogMessages.ACTION_ERROR, e );
		context.setString( error.getName(), info );

		setBooleanValue( executed, false );
	}

	/**
	 * Creates the result for command in given context settings.
	 *
	 * @param context
	 *            the context
	 * @param config
	 *            the settings
	 *
	 * @return the result.
	 * @throws QueryException
	 *             the exception
	 */
	public static ActionResult createResult( ExecutionContext context, ConnectionSettings config ) throws QueryException
	{
		PropertyBag schema = context.createProperties();
		// Inputs are copied first and the connection schema is added on top.
		Utils.copyProperties( context.getInputs(), schema, false );
		ActionSupport.applyConnectionSchema( context, schema, config );

		return new ActionResult( context, schema );
	}

	/**
	 * Combines paths using the root if the current is root relative and starts with \ or /
	 *
	 * @param currentPath
	 *            is the path of current directory.
	 * @param target
	 *            is target of the path to be combine if it is a path.
	 * @param root
	 *            represent the root of current path.
	 * @return combined path.
	 */
	public static String combinePath( String currentPath, String target, String root )
	{
		if( Utils.isNullOrEmpty( root ) )
		{
			// With no root, a target starting with a separator is appended to currentPath, for
			// example "/a" + "/b" gives "/a/b".
			if( Utils.startsWith( target, "/", true ) || Utils.startsWith( target, "\\", true ) )
			{
				return currentPath + target;
			}

			return target;
		}

		// If path has root get it relative to currentPath.
		if( Utils.startsWith( target, root, true ) )
		{
			// Removes the leading root.
			return target.substring( root.length() );
		}

		return ActionSupport.resolvePath( currentPath, target );
	}
}
