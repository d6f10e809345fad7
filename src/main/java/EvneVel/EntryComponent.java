package EvneVel;

import java.util.Vector;

/**
 * One element of a list held inside an explicit context tag: its tag and its content.
 */
class EntryComponent
{
	/** Tag of the entry */
	public int tag;

	/** Content of the entry */
	public byte[] value = ByteConstants.EMPTY;

	/**
	 * The value starts as an empty array, not null.
	 */
	public EntryComponent()
	{
	}

	/**
	 * Adds every element inside the element with the tag to the entries.
	 */
	public static void parseAll(BerReader reader, int tag, Vector<EntryComponent> entries)
	{
		// enter and exit bracket the loop. An empty element adds no entries.
		reader.enter(tag);
		while (reader.hasNext()) {
			EntryComponent entry = new EntryComponent();
			// The tag is peeked first so that each entry keeps its own tag.
			entry.tag = reader.peekTag();
			entry.value = reader.readValue(entry.tag);
			entries.add(entry);
		}
		reader.exit();
	}

}
