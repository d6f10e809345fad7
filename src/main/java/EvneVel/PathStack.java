package EvneVel;

import java.util.Vector;

/**
 * The names of the elements open in an XML stream, read as a path such as /library/book.
 */
public class PathStack
{
	private final Vector<String> names = new Vector<String>();

	public void push(String name)
	{
		names.add(name);
	}

	public void pop()
	{
		// Popping an empty stack throws, so each pop must match an earlier push.
		names.remove(names.size() - 1);
	}

	public int depth()
	{
		return names.size();
	}

	public String toString()
	{
		// An empty stack gives an empty string, not /.
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < names.size(); i++)
			path.append('/').append(names.get(i));
		return path.toString();
	}
}
