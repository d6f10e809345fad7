/*
 * A key-value entry created with all flags cleared to zero.
 */
package EvneVel;

public class InitialisedValue extends KeyValueEntry
{
	public InitialisedValue( Object k, Object v )
	{
		super( k, v );
		this.setFlags( 0 );
	}
}
