package EvneVel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

/**
 * Reads a feed saved on disk: the file named by the feed's guid in the script's folder, holding
 * one name=value line for each attribute, with a blank line after each item.
 */
public class CacheRetriever
{
	public static final int RETRIEVE_MODE = 1;
	public static final int LOCAL_SOURCE = 1;

	public String guid;
	public int mode;
	public int source;
	private final String scriptPath;
	private Vector<FeedItem> items;

	public CacheRetriever( final String scriptPath, final String guid )
	{
		this.scriptPath = scriptPath;
		this.guid = guid;
	}

	/**
	 * Reads the items of the feed; when there is no file for the guid, there are none.
	 */
	public void load( final ScriptContext context ) throws QueryException
	{
		final File file = new File( this.scriptPath, this.guid );
		if( !file.isFile() )
		{
			return;
		}
		final List<String> lines;
		try
		{
			lines = Files.readAllLines( file.toPath() );
		}
		catch( final IOException ex )
		{
			throw new QueryException( "rsb:saved_feed", "The saved feed " + file + " could not be read: " + StringUtil.describe( ex ) ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		this.items = new Vector<FeedItem>();
		FeedItem item = null;
		for( final String line : lines )
		{
			final int eq = line.indexOf( '=' );
			if( eq <= 0 )
			{
				item = null;
				continue;
			}
			if( item == null )
			{
				item = new FeedItem();
				this.items.add( item );
			}
			item.appendAttribute( line.substring( 0, eq ), line.substring( eq + 1 ) );
		}
	}

	public Vector<FeedItem> getItems()
	{
		return this.items;
	}
}
