/*
 * Fixed-size sequence of expression nodes backed by the array it is given. Index access is
 * bounds-checked.
 */
package EvneVel;

/*package*/ class ExpressionList extends ExpressionSequence {

	private ExpressionNode[] items;

	public ExpressionList(ExpressionNode[] aItems) {
		super();

		items = aItems;
	}

	/**
	 * @return int
	 */
	public int size() {
		return items.length;
	}

	/**
	 * @param aIndex int
	 */
	public ExpressionNode get(int aIndex) throws EvaluationException {
		// Valid indexes are 0 to size() - 1. Any other index raises an EvaluationException with
		// code 3 instead of an array exception.
		if( aIndex > -1 && aIndex < size() )
			return items[aIndex];

		throw new EvaluationException(
				3,
				Messages.format(
					"The index '{0}' is out of range.",
					Integer.valueOf(aIndex)
				)
			);
	}
}
