/*
 * Fetches a generated key. fetchIdentity checks whether the connection supports SCOPE_IDENTITY.
 * createCommand then either prepares an IdentityCommand in mode 1, or runs the connection's
 * identity statement for the table and wraps its result in a writable ResultView with source
 * function resolution disabled. Until fetchIdentity runs, the flag is false and the statement path
 * is taken.
 */
package EvneVel;

import java.util.Vector;

class ScopeIdentityQuery extends GeneratedKeyQuery
{
	private boolean hasScopeIdentity = false;

	@Override
	public void fetchIdentity() throws Exception
	{
		hasScopeIdentity = connection.getCapabilities().find( new FunctionCall( "SCOPE_IDENTITY", new NodeList<SqlExpression>() ) ).isAvailable();
	}

	/* (non-Javadoc)
	 * @see GeneratedKeyQuery#createCommand()
	 */
	@Override
	public ResultSource createCommand() throws Exception
	{
		if( hasScopeIdentity )
		{
			IdentityCommand cursor = new IdentityCommand();
			cursor.setConnection( connection );
			cursor.setTable( table );
			cursor.setMode( 1 );
			cursor.prepare();
			return cursor.getResult();
		}
		else
		{
			ResultSource relation = new StatementRunner( connection, connection.getIdentityStatement( table ) ).execute( new QueryParameter[0], new Vector() ).getResult();

			QueryOptions context = new QueryOptions( connection, null, new QueryParameter[0] );
			context.set( OptionName.SourceResolvesFunctions, "Disable" );

			ResultView view = new ResultView( connection, table.getName(), relation );
			view.setColumnMapping( new ColumnMapping( relation.getColumns() ) );
			view.setOptions( context );
			view.setReadOnly( false );
			view.open();

			return view;
		}
	}
}
