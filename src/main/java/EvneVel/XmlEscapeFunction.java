/*
 * Function that escapes its single string argument for XML.
 */
package EvneVel;

/**
 * XML_ESCAPE  (string )
 */
public class XmlEscapeFunction
extends FunctionBase
{

    public XmlEscapeFunction()
    {
        super("XML_ESCAPE", 12, 1, 1);
    }

    /**
     * Escapes the string argument for XML.
     */
    @Override
    public Object evaluate(EvaluationContext aCtx, Object[] aArgs) throws Exception {
        checkArguments(aArgs);

        // A null argument gives null instead of an error.
        if( isNull(aArgs[0]) ) {
            return null;
        }

        if( aArgs[0] instanceof String ) {
            return StringUtil.escapeXml((String)aArgs[0]);
        }

        // A non-null value that is not a String is rejected with an error.
        throw FunctionErrors.create("Function", FunctionErrors.message(
                "The parameter is not a valid value."));
    }

}
