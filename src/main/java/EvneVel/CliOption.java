package EvneVel;

import java.util.Vector;

/**
 * A command-line option: its name (given as -name or --name), whether it takes an argument and
 * whether that argument may be left out, whether it is required, and the values parsed for it.
 */
public class CliOption {
	private final String name;
	private final boolean argument;
	private final boolean argumentOptional;
	private final boolean required;
	/**
	 * One value is kept per occurrence on the command line, in parsing order; reset empties the
	 * list for another parse.
	 */
	private final Vector<String> values = new Vector<String>();

	public CliOption(String name, boolean argument, boolean argumentOptional, boolean required) {
		this.name = name;
		this.argument = argument;
		this.argumentOptional = argumentOptional;
		this.required = required;
	}

	public String getName() {
		return name;
	}

	public boolean hasArgument() {
		return argument;
	}

	public boolean isArgumentOptional() {
		return argumentOptional;
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * This returns the list itself, not a copy.
	 */
	public Vector<String> getValues() {
		return values;
	}

	public void addValue(String value) {
		values.add(value);
	}

	public void reset() {
		values.clear();
	}
}
