package EvneVel;

/**
 * ByteStream under the name options records use.
 */
class BinaryBuffer extends ByteStream
{
	/**
	 * Adds nothing to ByteStream; both constructors hand on unchanged.
	 */
	public BinaryBuffer() { super(); }

	public BinaryBuffer( byte[] data ) { super( data ); }
}
