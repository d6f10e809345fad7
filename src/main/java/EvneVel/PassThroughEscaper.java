/*
 * Scalar script function that returns its pattern unchanged and ignores args; null stays null.
 */
package EvneVel;

public class PassThroughEscaper extends BaseScriptFunction implements ScalarFunction {

    @Override
    public String evaluate(String pattern, String[] args) throws QueryException {
        if (pattern == null)
            return null;
        
        return pattern;
    }

}
