package EvneVel;

/**
 * A field read as one element with a fixed tag, keeping its content.
 */
class SequenceField
{
	/** The tag the element must have */
	public int tag;

	/** The content of the element */
	public byte[] content = ByteConstants.EMPTY;

	public SequenceField(int tag)
	{
		this.tag = tag;
	}

	/**
	 * Until this runs, content is the empty array, not null.
	 */
	public void parse(BerReader reader)
	{
		content = reader.readValue(tag);
	}

}
