package EvneVel;

/**
 * A KeyValuePair made from a key and a value, with flags.
 */
public class KeyValueEntry extends KeyValuePair
{
	protected int flags;

	public KeyValueEntry( Object k, Object v )
	{
		this.rawKey = k == null ? null : k.toString();
		// Normalized from the raw key, so rawKey must be set before this line.
		this.key = StringUtil.normalize( this.rawKey );
		this.value = v == null ? null : v.toString();
	}

	public void setFlags( int flags )
	{
		this.flags = flags;
	}
}
