/*
 * Callbacks for element open and close, attributes, values, typed messages, and end and finish
 * events.
 */
package EvneVel;

public interface TokenHandler
{
	public void onOpen( String s );

	public void onClose( String s );

	public void onMessage( int type, String msg );

	public void onAttribute( String s );

	public void onValue( String s );

	public void onEnd();

	public void onFinish();
}
