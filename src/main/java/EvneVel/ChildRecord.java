package EvneVel;

import java.util.Vector;

/**
 * A record nested in another record; it has the same form as its parent.
 */
class ChildRecord extends RecordParser
{

	public ChildRecord()
	{
	}

	/**
	 * Adds every record of the SEQUENCE that comes next to the children.
	 */
	public static void parseAll(BerReader reader, Vector<ChildRecord> children)
	{
		reader.beginSequence();
		while (reader.hasNext()) {
			ChildRecord child = new ChildRecord();
			child.parseRecord(reader);
			children.add(child);
		}
		reader.endSequence();
	}

}
