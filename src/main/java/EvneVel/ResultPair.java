package EvneVel;

/**
 * Holds a pair of { @link SqlCommand} and { @link TableInfo} information.
 */
public class ResultPair
{
	/**
	 * Both fields are fixed at construction.
	 */
	public final TableInfo info;
	public final SqlCommand parent;

	public ResultPair( SqlCommand parent, TableInfo info )
	{
		this.parent = parent;
		this.info = info;
	}
}
