package EvneVel;

/**
 * A read of an XML document for a query: the writer its rows go to, and whether attributes are
 * written as values. The capability checker uses it, by kind alone, for how a subquery condition
 * is evaluated. A QueryOperation runs in one made over an OperationContext: its inputs, the
 * objects of its call, the connection's settings as its base configuration, and its rows.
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
	private final OperationContext context;

	/**
	 * Each constructor fills one group of fields and leaves the others null or false.
	 */
	public QueryContext(RowWriter writer, boolean includeAttributes)
	{
		this.writer = writer;
		this.includeAttributes = includeAttributes;
		this.kind = null;
		this.context = null;
	}

	public QueryContext(Kind kind)
	{
		this.writer = null;
		this.includeAttributes = false;
		this.kind = kind;
		this.context = null;
	}

	public QueryContext(OperationContext context)
	{
		this.writer = null;
		this.includeAttributes = false;
		this.kind = null;
		this.context = context;
	}

	public RowWriter getWriter()
	{
		return writer;
	}

	public boolean isIncludeAttributes()
	{
		return includeAttributes;
	}

	public String getInput(String name) throws QueryException
	{
		// Needs a context made over an OperationContext; the other constructors leave it null.
		return context.getInput(name);
	}

	public void setOutput(String name, String value) throws QueryException
	{
		context.setAttribute(name, value);
	}

	public void pushRow() throws QueryException
	{
		context.pushItem();
	}

	public Object getObject(String name)
	{
		return context.getObject(name);
	}

	/**
	 * The connection's settings.
	 */
	public QueryConfig getBaseConfig()
	{
		QueryConfig config = newConfig();
		// The call's connection object must be a ConnectionSettings, or the cast fails.
		StringUtil.copySettings(((ConnectionSettings) getObject("connection")).getSettings(), config, true);
		return config;
	}

	public QueryConfig newConfig()
	{
		// A new, empty config on each call.
		return new QueryConfig();
	}
}
