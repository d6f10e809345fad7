package EvneVel;

import java.util.ArrayList;

/**
 * Inherits from { @link FileDataSource} to sample local and remote files for metadata discovery.
 */
public class MetadataDiscoveryDataSource extends FileDataSource
{
	@Override
	public void execute( final ExecutionContext context ) throws QueryException
	{
		// With no URI, existing schema files mean execution is skipped entirely.
		if( this.hasSchemaFiles( context ) )
		{
			return;
		}
		super.execute( context );
	}

	@Override
	protected boolean isDirectoryFlagged( final ConnectionSettings channel ) throws QueryException
	{
		// Paths are always handled as directories, without recursion.
		return true;
	}

	@Override
	protected boolean isSubdirectoryIncluded( final ConnectionSettings channel ) throws QueryException
	{
		return false;
	}

	@Override
	protected void registerPath( final ConnectionSettings channel, String path ) throws QueryException
	{
		// for these connection types the wildcards are removed from the path
		final ConnectionType connectionType = ConnectionTypes.parse( channel.getProperty( "ConnectionType" ) );

		// Wildcards are removed only for remote and local connections with one of the two
		// file-listing test modes.
		if( ( connectionType == FileConnectionTypes.REMOTE ) || ( connectionType == FileConnectionTypes.LOCAL ) )
		{
			final String testConnectionBehaviour = Utils.toUpperCase( Utils.defaultIfEmpty( channel.getProperty( "TestConnectionBehavior" ), "LIST_OR_READ_FILES" ) );
			if( "LIST_OR_READ_FILES".equals( testConnectionBehaviour ) || "LIST_AND_READ_FILES".equals( testConnectionBehaviour ) )
			{
				path = Utils.replace( path, "*", "" ); //$NON-NLS-1$
			}
		}

		super.registerPath( channel, path );
	}

	@Override
	protected PathInfo lookupPathInfo( String path ) throws QueryException
	{
		// cut the path at the first wildcard
		final int wildcardIdx = path.indexOf( "*" );

		if( wildcardIdx >= 0 )
		{
			final String testConnectionBehaviour = Utils.toUpperCase( Utils.defaultIfEmpty( this.connection.getProperty( "TestConnectionBehavior" ), "LIST_OR_READ_FILES" ) );
			if( "LIST_OR_READ_FILES".equals( testConnectionBehaviour ) || "LIST_AND_READ_FILES".equals( testConnectionBehaviour ) )
			{
				final ConnectionType connectionType = ConnectionTypes.parse( this.connection.getProperty( "ConnectionType" ) );
				if( ( connectionType == FileConnectionTypes.REMOTE ) || ( connectionType == FileConnectionTypes.LOCAL ) )
				{
					// For example "a/b*.csv" is cut to "a/b", then back to "a".
					String trimmedPath = path.substring( 0, wildcardIdx );

					// strip back to the last path separator, if any
					final int pathSepIdx = Math.max( trimmedPath.lastIndexOf( '/' ), trimmedPath.lastIndexOf( '\\' ) );
					if( pathSepIdx >= 0 )
					{
						trimmedPath = trimmedPath.substring( 0, pathSepIdx );
					}

					return super.lookupPathInfo( trimmedPath );
				}
			}
		}

		return super.lookupPathInfo( path );
	}

	/**
	 * Loads the metadata discovery URI, then checks the file or directory.
	 *
	 * @throws QueryException
	 *             the exception
	 */
	@Override
	protected void checkFileOrDirectory() throws QueryException
	{
		// The URI is loaded before the inherited check runs.
		loadMetadataUri();
		super.checkFileOrDirectory();
	}

	/**
	 * Loads the metadata discovery URI and discovers metadata.
	 *
	 * @throws QueryException
	 *             the exception
	 */
	@Override
	protected void deleteFile() throws QueryException
	{
		// In this class deleting a file never deletes anything; it runs metadata discovery
		// instead.
		loadMetadataUri();
		discoverMetadata();
	}

	/**
	 * Discovers metadata.
	 *
	 * @throws QueryException
	 *             the exception
	 */
	private void discoverMetadata() throws QueryException
	{
		final PropertyBag command = buildMetadataProperties();
		final MetadataProvider dataSource = new MetadataProvider();
		context.invoke( ( DataProvider )dataSource, command, ( ResultHandler )null );
	}

	/**
	 * Load metadata file from uri.
	 *
	 * @throws QueryException
	 *             the exception
	 */
	private void loadMetadataUri() throws QueryException
	{
		final PropertyBag command = buildMetadataProperties();
		final String uri = command.get( "metadatadiscoveryuri" );
		if( !Utils.isNullOrEmpty( uri ) )
		{
			command.set( "uri", uri );

			final MetadataProvider dataSource = new MetadataProvider();
			try
			{
				context.invoke( ( DataProvider )dataSource, command, ( ResultHandler )null );
			}
			catch( final QueryException ex )
			{
				// Adds detail saying the content at the URI could not be parsed.
				throw Errors.addDetail( ex, new ErrorDetail( "Unable to parse content at specified MetadataDiscoveryURI" ) ); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Builds properties for metadata discovery.
	 *
	 * @return the command
	 * @throws QueryException
	 *             the exception
	 */
	private PropertyBag buildMetadataProperties() throws QueryException
	{
		final PropertyBag command = context.createProperties();
		Utils.copyProperties( context.getInputs(), command, false );

		ChannelSupport.addChannelProperties( context, command );

		// Uses "$" as the repeat element.
		command.set( "repeatelement", "$" );

		return command;
	}

	/**
	 * When no URI is set, checks that schema files are available.
	 *
	 * @param context
	 *            the context
	 * @return true, if no URI is set and schema files exist
	 * @throws QueryException
	 *             if no URI is set and no schema files exist
	 */
	private boolean hasSchemaFiles( final ExecutionContext context ) throws QueryException
	{
		final ConnectionSettings connection = ( ConnectionSettings )context.getObject( "connection" );
		// Without a URI, schema files must exist or an error is thrown; true never means a URI is
		// set.
		if( Utils.isNullOrEmpty( connection.getProperty( "uri" ) ) )
		{
			final FileLister connectionFileHelper = new FileLister( connection, null );
			final ArrayList<PropertyBag> schemaFiles = new ArrayList<PropertyBag>();
			try
			{
				// Lists up to 5 files; only names ending in .rsd, in any case, count.
				for( final PropertyBag file : connectionFileHelper.listFiles( 5 ) )
				{
					if( Utils.endsWith( file.get( "rsb:filename" ), ".rsd", true ) )
					{
						schemaFiles.add( file );
					}
				}
			}
			catch( final Exception e )
			{
				throw Errors.wrap( ( Throwable )e );
			}

			if( schemaFiles.size() == 0 )
			{
				throw Errors.fromDetail( new ErrorDetail( ErrorCategory.DATA_SOURCE, "URI or DataSource must be set if schemas are not available in " + connection.getLocation() ) ); //$NON-NLS-1$
			}

			return true;
		}

		return false;
	}
}
