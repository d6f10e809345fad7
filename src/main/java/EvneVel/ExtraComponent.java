package EvneVel;

/**
 * One element inside an explicit context tag, kept in its encoded form.
 */
class ExtraComponent
{
	/** The encoded element */
	public byte[] encoded = ByteConstants.EMPTY;

	public ExtraComponent()
	{
	}

	public void parse(BerReader reader, int tag)
	{
		// The tag is entered before reading and left after, so only its content is kept.
		reader.enter(tag);
		encoded = reader.readRaw();
		reader.exit();
	}

}
