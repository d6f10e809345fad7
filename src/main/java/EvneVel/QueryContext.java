package EvneVel;

/**
 * A read of an XML document for a query: the writer its rows go to, and whether attributes are
 * written as values. The capability checker uses it, by kind alone, for how a subquery condition
 * is evaluated.
 */
public class QueryContext
{
	public enum Kind
	{
		EvaluativeIn,
		Ultimate
	}

	private final RowWriter writer;
	private final boolean includeAttributes;
	private final Kind kind;

	public QueryContext(RowWriter writer, boolean includeAttributes)
	{
		this.writer = writer;
		this.includeAttributes = includeAttributes;
		this.kind = null;
	}

	public QueryContext(Kind kind)
	{
		this.writer = null;
		this.includeAttributes = false;
		this.kind = kind;
	}

	public RowWriter getWriter()
	{
		return writer;
	}

	public boolean isIncludeAttributes()
	{
		return includeAttributes;
	}
}
