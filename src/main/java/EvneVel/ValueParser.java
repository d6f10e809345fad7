package EvneVel;

/**
 * Turns an argument token into an option value: one pair of enclosing quotes is taken off.
 */
public class ValueParser {
	public static String parse(String token) {
		if (token.length() >= 2) {
			char first = token.charAt(0);
			// "a" in double quotes gives a, and ''a'' gives 'a'. A lone quote or mismatched quotes
			// stay as they are.
			if ((first == '"' || first == '\'') && token.charAt(token.length() - 1) == first)
				return token.substring(1, token.length() - 1);
		}
		return token;
	}
}
