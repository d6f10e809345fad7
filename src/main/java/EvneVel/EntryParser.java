package EvneVel;

import java.util.Arrays;
import java.util.Vector;

/**
 * Splits a run of records into entries, each made by the container for its type and read from
 * its bytes.
 */
class EntryParser
{
	public static Vector<SerializedEntry> parseEntries(byte[] data, int offset, int length, BlockContainer parent)
	{
		Vector<SerializedEntry> entries = new Vector<SerializedEntry>();
		int end = offset + length;
		int pos = offset;
		while(pos < end)
		{
			// At least the 4 header bytes must remain before the entry.
			if(end - pos < 4)
				throw new IllegalArgumentException("Entry at " + pos + " has only " + (end - pos) + " header bytes.");

			// Header bytes 2 and 3 are a big-endian body length. For example, 0x01 0x2C gives 300,
			// so size is 304.
			int size = 4 + (((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff));
			if(pos + size > end)
				throw new IllegalArgumentException("Entry at " + pos + " needs " + size + " bytes, " + (end - pos) + " are left.");

			// The first byte picks the entry type. Without a parent a plain SerializedEntry is
			// made.
			SerializedEntry entry = (parent != null) ? parent.newEntry(data[pos] & 0xff) : new SerializedEntry();
			// Each entry gets its own copy of its bytes, header included.
			entry.deserialize(Arrays.copyOfRange(data, pos, pos + size));
			entries.add(entry);
			pos += size;
		}
		return entries;
	}
}
