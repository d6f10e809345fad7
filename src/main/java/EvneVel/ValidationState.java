package EvneVel;

import java.util.Hashtable;

/**
 * The document being validated: its name and path, and where each of its numbered parts starts
 * and ends (0 when not known).
 */
class ValidationState
{
	private final String name;
	private final String path;
	private final Hashtable<Integer, int[]> positions = new Hashtable<Integer, int[]>();

	public ValidationState(String name, String path)
	{
		this.name = name;
		this.path = path;
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	public void setPosition(int index, int start, int end)
	{
		// A later call for the same index replaces the earlier positions.
		positions.put(index, new int[] { start, end });
	}

	public int getStartPosition(int index)
	{
		int[] pos = positions.get(index);
		// An index that was never set reports 0 here, and its end below does too.
		return pos == null ? 0 : pos[0];
	}

	public int getEndPosition(int index)
	{
		int[] pos = positions.get(index);
		return pos == null ? 0 : pos[1];
	}

	/**
	 * Checks one value against its definition: a required value must not be blank. The component
	 * is 0 for a value that is not inside a composite.
	 */
	public static void validateValue(ValidationState vs, ErrorSink sink, SchemaDefinition definition, String value,
			int index, int component)
	{
		// Nothing is reported when there is no sink or definition, when the value is optional, or
		// when it is not blank.
		if (sink == null || definition == null || definition.isOptional() || !FieldUtil.isBlank(value))
			return;

		// For example, component 2 adds " (component 2)" to the message, and 0 adds nothing.
		String where = component > 0 ? " (component " + component + ")" : "";
		sink.addError(13, "Value " + definition.getName() + where + " is required, but it's empty.", vs.getName(),
				vs.getPath(), "000", "8", "1", index, vs.getStartPosition(index), vs.getEndPosition(index));
	}
}
