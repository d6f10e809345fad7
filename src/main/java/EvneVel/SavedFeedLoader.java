/*
 * Loads a saved feed into the script context. The base URL plus suffix selects either an in-memory
 * feed from the context's saved feeds or a disk cache read through CacheRetriever. The first feed
 * item overwrites the current item, and each later item is copied into the blank item and
 * appended. Any other URL prefix, or a feed that is not found, raises QueryException.
 */
package EvneVel;

import java.util.Vector;

/**
 * The feed location loader for saved cache feeds.
 */
public class SavedFeedLoader implements FeedLoader
{
	private String suffix = ""; //$NON-NLS-1$
	private String baseUrl = ""; //$NON-NLS-1$
	private String resolvedUrl;

	public SavedFeedLoader( final String baseUrl )
	{
		this.baseUrl = baseUrl;
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public void apply( final ScriptContext context, final boolean verbose ) throws QueryException
	{
		this.resolvedUrl = this.baseUrl + this.suffix;
		Vector<FeedItem> feed = null;

		if( this.resolvedUrl.startsWith( "rsbcache://local/mem/" ) ) //$NON-NLS-1$
		{
			feed = ( Vector<FeedItem> )context.savedFeeds.get( this.resolvedUrl );
		}
		else if( this.resolvedUrl.startsWith( "rsbcache://local/disk/" ) ) //$NON-NLS-1$
		{
			// For a URL ending in local/disk/abc the guid is abc, which is URL-decoded before use.
			final String guid = this.resolvedUrl.substring( "rsbcache://local/disk/".length() ); //$NON-NLS-1$
			final int retrieveMode = CacheRetriever.RETRIEVE_MODE;
			final CacheRetriever retriever = new CacheRetriever( ( String )context.scriptPaths.peek(), Urls.decode( guid ) );

			retriever.guid = Urls.decode( guid );
			retriever.mode = retrieveMode;
			retriever.source = CacheRetriever.LOCAL_SOURCE;

			retriever.load( context );
			feed = retriever.getItems();
		}
		else
		{
			throw new QueryException( "rsb:saved_feed", //$NON-NLS-1$
					"The URL specified '" + this.resolvedUrl + "', is not a valid Acme saved feed URL." ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// A missing feed is an error, while an empty feed leaves the context unchanged.
		if( feed != null )
		{
			if( feed.size() > 0 )
			{
				// copy the content of the first item into the current item
				final FeedItem currentItem = context.getCurrentItem();
				final FeedItem blankParent = context.getBlankItem();
				currentItem.copyFrom( feed.get( 0 ), true );

				// copy each following item into the blank item and append it
				for( int i = 1; i < feed.size(); i++ )
				{
					final FeedItem parent = feed.get( i );
					// The blank item is cleared before each copy so fields from the previous item
					// do not carry over, and the same object is reused for every append.
					blankParent.clear( "*" );
					blankParent.copyFrom( parent, true );

					context.appendItem( blankParent );
				}
			}
		}
		else
		{
			throw new QueryException( "rsb:saved_feed", "The feed '" + this.resolvedUrl + "' is not one of the saved feeds." ); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
