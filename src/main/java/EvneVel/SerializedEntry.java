package EvneVel;

/**
 * A typed record: a 4-byte header (type, flags, body length as a big-endian 16-bit number)
 * followed by the body. Subclasses lay out the body and call the base to write and read the
 * whole record. The three names for writing (serialize, encode, toBytes) and for reading
 * (deserialize, decode, fromBytes) call each other in that order, so serialize and deserialize
 * reach a subclass's layout whichever of the names it overrides.
 */
class SerializedEntry
{
	private int type = 0;
	private int flags = 0;
	private byte[] payload = new byte[0];

	public void setType( int type )
	{
		this.type = type;
	}

	public int getFlags()
	{
		return flags;
	}

	public void setFlags( int flags )
	{
		this.flags = flags;
	}

	/**
	 * getPayload, getBody and getRawBytes all return the stored array itself, so changing it
	 * changes the entry.
	 */
	public byte[] getPayload()
	{
		return payload;
	}

	public void setPayload( byte[] payload )
	{
		this.payload = payload;
	}

	public byte[] getBody()
	{
		return payload;
	}

	public void setBody( byte[] body )
	{
		this.payload = body;
	}

	public byte[] getRawBytes()
	{
		return payload;
	}

	public int getLength()
	{
		return payload.length;
	}

	public byte[] serialize()
	{
		return encode();
	}

	public void deserialize( byte[] data )
	{
		decode( data );
	}

	public byte[] encode()
	{
		return toBytes();
	}

	public void decode( byte[] data )
	{
		fromBytes( data );
	}

	public byte[] toBytes()
	{
		// The body length must fit two bytes, so the largest body is 65535 bytes.
		if( payload.length > 0xffff )
			throw new IllegalStateException( "A record body of " + payload.length + " bytes does not fit the 16-bit length." );

		ByteStream data = new ByteStream();
		data.writeByte( type );
		data.writeByte( flags );
		// High byte, then low byte: a 300-byte body is written as 1 then 44, and read back as
		// 1*256+44.
		data.writeByte( payload.length >> 8 );
		data.writeByte( payload.length );
		data.writeBytes( payload );
		return data.toByteArray();
	}

	public void fromBytes( byte[] data )
	{
		if( data.length < 4 )
			throw new IllegalArgumentException( "A record needs a 4-byte header, got " + data.length + " bytes." );

		ByteStream reader = new ByteStream( data );
		// The masks stop bytes of 128 and over from reading back as negative numbers.
		int newType = reader.readByte() & 0xff;
		int newFlags = reader.readByte() & 0xff;
		int length = ( ( reader.readByte() & 0xff ) << 8 ) | ( reader.readByte() & 0xff );
		// The length must match the bytes after the header exactly, so a short body and trailing
		// bytes both fail.
		if( length != reader.remaining() )
			throw new IllegalArgumentException( "Record length " + length + " does not match the " + reader.remaining() + " bytes after the header." );

		// Fields are set only after every check, so a failed read leaves the entry as it was.
		type = newType;
		flags = newFlags;
		payload = reader.readBytes( length );
	}
}
