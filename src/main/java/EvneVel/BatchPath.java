package EvneVel;

/**
 * The path of the element that starts a row batch, such as /library/book; its length is the
 * number of elements in it.
 */
public class BatchPath
{
	private final String path;
	private final int length;

	public BatchPath(String path)
	{
		this.path = path;
		// /library/book gives library and book, a length of 2; an empty path throws here.
		this.length = StringUtil.split(path.substring(1), "/").length;
	}

	public int length()
	{
		return length;
	}

	public String toString()
	{
		return path;
	}
}
