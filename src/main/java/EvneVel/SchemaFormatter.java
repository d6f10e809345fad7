package EvneVel;

/**
 * Writes one value of a value tree, escaping the separator and the escape character in it.
 */
class SchemaFormatter
{
	public static void appendValue(SchemaDefinition definition, String value, OutputFormat format, StringBuilder result)
	{
		if (value == null)
			return;

		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == format.getSeparator() || c == format.getEscape())
				result.append(format.getEscape());
			result.append(c);
		}
	}
}
