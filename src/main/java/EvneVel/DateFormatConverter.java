/*
 * Rewrites a two-argument STR_TO_DATE call, matched in any case, into a DATE_FORMAT call with the
 * same arguments, keeping the schema when there is one.
 */
package EvneVel;

final class DateFormatConverter implements FunctionConverter {

	@Override
	public QueryNode convert(Expression source) throws Exception {
		// The cast holds only after canConvert returned true.
		FunctionCall fc = (FunctionCall) source;
		if (fc.hasSchema()) {
			return new FunctionCall("DATE_FORMAT", fc.getSchema(), fc.getArguments());
		} else {
			return new FunctionCall("DATE_FORMAT", fc.getArguments());
		}
	} 

	@Override
	public boolean canConvert(Expression source) {
		if (!(source instanceof FunctionCall)) {
			return false;
		}
		FunctionCall fc = (FunctionCall) source;
		return StringUtil.equalsIgnoreCase("STR_TO_DATE", fc.getName()) && (2 == fc.getArguments().size());
	} 
}
