package EvneVel;

/**
 * Message patterns of the command-line parser's errors; {0} is the option.
 */
public class ErrorMessages {
	/**
	 * The option fills {0}. Keep the placeholder when editing the text.
	 */
	public static final String UNKNOWN_OPTION = "Unknown option {0}.";
	public static final String MISSING_ARGUMENT = "Option {0} needs an argument.";
}
