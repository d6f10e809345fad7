package EvneVel;

/**
 * How a value tree is written: the separator between components, and the character that escapes
 * a separator or itself inside a value.
 */
class OutputFormat
{
	private final char separator;
	/**
	 * With separator , and escape ^, the value a,b is written a^,b.
	 */
	private final char escape;

	public OutputFormat(char separator, char escape)
	{
		this.separator = separator;
		this.escape = escape;
	}

	public char getSeparator()
	{
		return separator;
	}

	public char getEscape()
	{
		return escape;
	}
}
