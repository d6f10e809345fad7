package EvneVel;

/**
 *
 * Options serialized as tagged integer fields.
 *
 */
class SerializedOptions extends SerializedEntry
{
	/**
	 * -1 means unset, and unset fields are left out of the serialized data.
	 */
	private int firstIndex = -1;
	private int secondIndex = -1;
	private int count = -1;
	private int limit = -1;
	private int page = -1;
	private int offset = -1;

	/**
	 * The first index.
	 *
	 * @return the first index
	 */
	public int getFirstIndex()
	{
		return firstIndex;
	}

	/**
	 * The second index.
	 *
	 * @return the second index
	 */
	public int getSecondIndex()
	{
		return secondIndex;
	}

	/**
	 * The count.
	 *
	 * @return the count
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * The limit.
	 *
	 * @return limit the limit
	 */
	public int getLimit()
	{
		return limit;
	}

	/**
	 * The page.
	 *
	 * @return the page
	 */
	public int getPage()
	{
		return page;
	}

	/**
	 * Offset value.
	 *
	 * @return the offset
	 */
	public int getOffset()
	{
		return offset;
	}

	/**
	 * Sets the count property.
	 *
	 * @param value
	 *            the new count
	 */
	public void setCount( int value )
	{
		this.count = value;
	}

	/**
	 * Sets the limit property.
	 *
	 * @param value
	 *            the new limit
	 */
	public void setLimit( int value )
	{
		this.limit = value;
	}

	/**
	 * Returns true if flag bit 1 is set.
	 *
	 * @return true, if has flag
	 */
	public boolean hasFlag()
	{
		// Tests the low bit only.
		return ( getFlags() & 1 ) == 1;
	}

	/**
	 * Sets flag bit 1.
	 */
	public void setFlag()
	{
		setFlags( getFlags() | 1 );
	}

	/* (non-Javadoc)
	 * @see SerializedEntry#serialize()
	 */
	@Override
	public byte[] serialize()
	{
		BinaryBuffer writer = new BinaryBuffer();

		if( firstIndex != -1 )
		{
			// Each field is a one-byte tag, from 1 to 6, followed by an int.
			writer.writeByte( 1 );
			writer.writeInt( firstIndex );
		}

		if( secondIndex != -1 )
		{
			writer.writeByte( 2 );
			writer.writeInt( secondIndex );
		}

		if( count != -1 )
		{
			writer.writeByte( 3 );
			writer.writeInt( count );
		}

		if( limit != -1 )
		{
			writer.writeByte( 4 );
			writer.writeInt( limit );
		}

		if( page != -1 )
		{
			writer.writeByte( 5 );
			writer.writeInt( page );
		}

		if( offset != -1 )
		{
			writer.writeByte( 6 );
			writer.writeInt( offset );
		}

		// Type 4 marks this entry kind and must be set before the base serializes.
		setType( 4 );
		setPayload( writer.toByteArray() );

		return super.serialize();
	}

	/* (non-Javadoc)
	 * @see SerializedEntry#deserialize(byte[])
	 */
	@Override
	public void deserialize( byte[] meta )
	{
		super.deserialize( meta );

		BinaryBuffer reader = new BinaryBuffer( getPayload() );

		// Fields absent from the payload keep their earlier values, -1 on a new object.
		while( reader.available() > 0 )
		{
			int id = reader.readByte();
			switch( id )
			{
				case 0x01:
					firstIndex = reader.readInt();
					break;

				case 0x02:
					secondIndex = reader.readInt();
					break;

				case 0x03:
					count = reader.readInt();
					break;

				case 0x04:
					limit = reader.readInt();
					break;

				case 0x05:
					page = reader.readInt();
					break;

				case 0x06:
					offset = reader.readInt();
					break;

				default:
					// Unknown tags are assumed to carry an int, which is skipped so parsing can go
					// on.
					reader.readInt();
					break;
			}
		}
	}
}
