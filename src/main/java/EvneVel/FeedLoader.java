package EvneVel;

/**
 * Loads a feed into the items of a running script.
 */
public interface FeedLoader
{
	/**
	 * Fills the items of the given running script from the feed.
	 */
	public void apply( final ScriptContext context, final boolean verbose ) throws QueryException;
}
