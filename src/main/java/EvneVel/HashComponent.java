package EvneVel;

/**
 * A hash value held as an OCTET STRING inside an explicit context tag.
 */
class HashComponent
{
	/** The hash bytes */
	public byte[] hash = ByteConstants.EMPTY;

	public HashComponent()
	{
	}

	public void parse(BerReader reader, int tag)
	{
		// enter and exit must pair, and the octet string is read inside the tag's contents.
		reader.enter(tag);
		hash = reader.readOctetString();
		reader.exit();
	}

}
