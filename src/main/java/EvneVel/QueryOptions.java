package EvneVel;

/**
 * The options of a query given to a paged result reader; or those of a query on a destination
 * database: the connection, the statement and its parameters, and named options.
 */
public class QueryOptions
{
    private JdbcDriverBase connection;
    private SqlStatement statement;
    private QueryParameter[] parameters;
    /**
     * EnumMap keeps one value per option, in the enum's order; set replaces an earlier value.
     */
    private final java.util.EnumMap<OptionName, String> options = new java.util.EnumMap<OptionName, String>(OptionName.class);

    public QueryOptions(JdbcDriverBase connection, SqlStatement statement, QueryParameter[] parameters)
    {
        this.connection = connection;
        this.statement = statement;
        this.parameters = parameters;
    }

    public void set(OptionName name, String value)
    {
        options.put(name, value);
    }
}
