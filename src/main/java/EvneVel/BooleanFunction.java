package EvneVel;

public class BooleanFunction extends AbstractFunction implements ScalarFunction
{
    @Override
    public String evaluate(String preferredName, String[] browsePath) throws QueryException
    {
        // Only the length of browsePath is checked, so a null array would throw
        // NullPointerException instead of QueryException.
        if (browsePath.length < 1)
            throw new QueryException(StringUtil.nameOf(this), "You must provide one parameter.");
        
        // Acts as a logical AND: preferredName is tested first, and browsePath[0] is read only
        // when it is true.
        try {
            if (!StringUtil.toBoolean(preferredName, false))
                return "false";
        }
        catch (Exception e) {
            //  A value that cannot be read counts as false.
            return "false";
        }            
        
        try {
            if (StringUtil.toBoolean(browsePath[0], false))
                return "true";
            else 
                return "false";
        }
        catch (Exception e) {
            //  A value that cannot be read counts as false.
            return "false";            
        }
    }
}
