package EvneVel;

/**
 * The owner of packed blocks: it makes the record object for each entry type found in a block.
 */
class BlockContainer
{
	public SerializedEntry newEntry(int type)
	{
		switch(type)
		{
			case 3:
				return new VersionedPacket();
			case 4:
				return new SerializedOptions();
			case 5:
				return new PackedBlock(this);
			case 7:
				return new PayloadMessage();
			default:
				return new SerializedEntry();
		}
	}
}
