package EvneVel;

import java.util.Vector;

/**
 * The attributes of the start tag an XML stream is at, in document order.
 */
public class TagAttributes
{
	private final Vector<String> names = new Vector<String>();
	private final Vector<String> values = new Vector<String>();

	public void clear()
	{
		names.clear();
		values.clear();
	}

	public void add(String name, String value)
	{
		// Names and values are always added together, so the same index gives a name and its
		// value.
		names.add(name);
		values.add(value);
	}

	public int getCount()
	{
		return names.size();
	}

	public String getName(int i)
	{
		return names.get(i);
	}

	public String getValue(int i)
	{
		return values.get(i);
	}
}
