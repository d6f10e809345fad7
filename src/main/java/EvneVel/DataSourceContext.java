package EvneVel;

/**
 * A connection as the capability checker sees it: XML documents answer no clause of a query
 * themselves, so every capability key is unsupported, and the connection's tables give the
 * columns.
 */
public class DataSourceContext implements ExecutionContext, CheckerProvider
{
    private final XmlConnection connection;
    private final CapabilityChecker checker = new QueryCapabilityChecker();

    public DataSourceContext(XmlConnection connection)
    {
        this.connection = connection;
        // The checker is given this context, so every check it makes sees supports answer false.
        checker.setContext(this);
    }

    public XmlConnection getConnection()
    {
        return connection;
    }

    public Object getQueryOptions()
    {
        return null;
    }

    public boolean supports(String capabilityKey)
    {
        // This is always false: no clause of a query is answered by the source itself.
        return false;
    }

    public boolean getBoolean(ContextOption option, boolean defaultValue)
    {
        // Booleans always take the caller's default, and strings pass through DefaultSettings,
        // which also returns the default.
        return defaultValue;
    }

    public String getString(ContextOption option, String defaultValue)
    {
        return DefaultSettings.current.getString(option, defaultValue);
    }

    @Override
    public Object getOption(ContextOption option)
    {
        return null;
    }

    /**
     * A resolver that computes no function at the source.
     */
    @Override
    public FunctionResolver getFunctionResolver(QuerySpec query)
    {
        // Every function is unsupported, and a lookup returns an UnsupportedFunction rather than
        // null.
        return new FunctionResolver()
        {
            @Override
            public boolean supports(TableReference table, FunctionCall function, boolean aggregate)
            {
                return false;
            }

            @Override
            public FunctionDefinition lookup(String name, int kind, Object options)
            {
                return new UnsupportedFunction();
            }
        };
    }

    @Override
    public CapabilityChecker getCapabilityChecker()
    {
        return checker;
    }
}
