/*
 * Implements ABS as a scalar function. It requires exactly one argument, parses it as a double and
 * returns the absolute value as text.
 */
package EvneVel;

public class AbsFunction extends BaseFunction
                         implements ScalarFunction
{
	@Override
	public String evaluate(String[] args)
		throws ScriptException
	{
		if(args.length != 1) {
			throw FunctionErrors.create("ABS", "You must set one parameter.");
		}
		double[] doubleValue = new double[1];
		if(!NumberParser.parse(args[0], doubleValue)) {
			NumberParser.reportInvalid("ABS", args[0]);
		}
		return "" + Math.abs(doubleValue[0]);
	}
}
