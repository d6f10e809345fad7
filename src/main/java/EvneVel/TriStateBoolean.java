/*
 * Implements three-valued logic over shared TRUE, FALSE and UNKNOWN instances, where UNKNOWN holds
 * no Boolean.
 */
package EvneVel;

public class TriStateBoolean extends BooleanValue {
	public static TriStateBoolean TRUE = new TriStateBoolean(Boolean.valueOf(true));
	public static TriStateBoolean FALSE = new TriStateBoolean(Boolean.valueOf(false));
	public static TriStateBoolean UNKNOWN = new TriStateBoolean();

	public static TriStateBoolean or(LogicValue v1, LogicValue v2) {
		// TRUE wins over UNKNOWN, so or(UNKNOWN, TRUE) is TRUE, while or(UNKNOWN, FALSE) stays
		// UNKNOWN.
		if (v1.equals(TRUE) || v2.equals(TRUE)) {
			return TRUE;
		}

		if (v1.equals(FALSE) && v2.equals(FALSE)) {
			return FALSE;
		}
		return UNKNOWN;
	} 

	public static TriStateBoolean and(LogicValue v1, LogicValue v2) {
		if (v1.equals(TRUE) && v2.equals(TRUE)) {
			return TRUE;
		}

		// FALSE wins over UNKNOWN, so and(UNKNOWN, FALSE) is FALSE.
		if (v1.equals(FALSE) || v2.equals(FALSE)) {
			return FALSE;
		}
		return UNKNOWN;
	} 

	private TriStateBoolean() {
		super(null, null);
	} 

	private TriStateBoolean(Boolean b) {
		super(b, b == null ? BooleanValue.NULL_TEXT.toString() : (b.booleanValue() ? "true" : "false"));
	} 

	@Override
	public String toString() {
		Object value = getValue();
		return value == null ? BooleanValue.NULL_TEXT.toString() : super.toString();
	} 

	@Override
	public int hashCode() {
		Boolean b = (Boolean) getValue();
		// Gives the three states distinct hashes: -2147483647 for UNKNOWN, Integer.MAX_VALUE for
		// TRUE and 0 for FALSE.
		return b == null ? -2147483647 : b.booleanValue() ? Integer.MAX_VALUE : 0;
	} 
}
