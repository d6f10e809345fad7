package EvneVel;

/**
 * A read of an XML document for a query: the writer its rows go to, and whether attributes are
 * written as values.
 */
public class QueryContext
{
	private final RowWriter writer;
	private final boolean includeAttributes;

	public QueryContext(RowWriter writer, boolean includeAttributes)
	{
		this.writer = writer;
		this.includeAttributes = includeAttributes;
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
