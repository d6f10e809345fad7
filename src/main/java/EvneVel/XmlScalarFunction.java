/*
 * Scalar function that returns the runtime value for its first argument, or for null when there
 * are no arguments.
 */
package EvneVel;

public class XmlScalarFunction extends BaseScriptFunction implements ScalarFunction {
  @Override
  public String evaluate(String functionName, String[] args) throws QueryException { return XmlRuntime.getInstance().getValue(((args != null) && (args.length > 0)) ? args[0] : null); }
}
