/*
 * Returns params[0] (default "true") when every character of argument is lower case, else
 * params[1] (default "false").
 */
package EvneVel;

public class IsLowerCaseFunction extends AbstractFunction implements ScalarFunction {
	@Override
	public String evaluate(String argument, String[] params) throws QueryException {
		String isLowercase = params != null && params.length > 0 ? params[0] : "true";
		String isNotLowercase = params != null && params.length > 1 ? params[1] : "false";
		if (StringUtil.isNullOrEmpty(argument)) {
			return isNotLowercase;
		}

		// Any non-lower-case character fails, so "abc1" and "a b" give the second result.
		for (int i = 0; i < argument.length(); i++) {
			char c = argument.charAt(i);
			if (!Character.isLowerCase(c)) {
				return isNotLowercase;
			}
		}

		return isLowercase;
	}
}
