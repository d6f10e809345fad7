package EvneVel;

/**
 * Shared byte array constants.
 */
class ByteConstants
{
	/** An empty byte array */
	public static final byte[] EMPTY = new byte[0];
}
