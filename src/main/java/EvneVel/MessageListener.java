/*
 * Callback contract for plain messages, detailed messages carrying code, source, target, details
 * and options, and raw bytes.
 */
package EvneVel;

public interface MessageListener 
{
	public void onMessage(int seriousness, String message);
	public void onDetailedMessage(int seriousness, String message, int code, String source, String target, String details, int options);
	public void onData(byte[] data);
}
