/*
 * Returns, as a string, the 1-based position of the first paramVal entry equal to iVals[0],
 * skipping nulls, or "-1". For example, {"a", null, "b"} with "b" gives "3".
 */
package EvneVel;

public class IndexOfFunction
   implements ScalarFunction
{
   public IndexOfFunction() {}

   @Override
   public String evaluate(String[] paramVal,
                String[] iVals)
   throws QueryException {
      if (iVals.length < 1) {
         throw new QueryException(StringUtil.nameOf(this), "You must set one parameter.");
      }
      for(int i = 0; i < paramVal.length; i++) {
         if (paramVal[i] == null) continue;
         if (paramVal[i].equals(iVals[0])) {
            return StringUtil.valueOf(i + 1);
         }
      }
      return StringUtil.valueOf(-1);
   }
}
