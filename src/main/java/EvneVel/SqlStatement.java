package EvneVel;

/**
 * A SQL statement: text sent to a destination database, with its parameter values and kind; or a
 * parsed statement, such as COPY, with its table and the context it was parsed in.
 */
public class SqlStatement
{
    protected TableReference table;
    protected ExecutionContext context;
    private String sql;
    private Object[] parameters;
    /**
     * Stays UNKNOWN unless the text constructor gives a kind.
     */
    private StatementKind kind = StatementKind.UNKNOWN;

    public SqlStatement(ExecutionContext context)
    {
        this.context = context;
    }

    public SqlStatement(String sql, Object[] parameters, StatementKind kind)
    {
        this.sql = sql;
        this.parameters = parameters;
        this.kind = kind;
    }

    /**
     * The text given, or, for a parsed statement, the text it writes.
     */
    public String getSql()
    {
        // sql is null for a statement made from a context, so its text then comes from toString.
        return sql != null ? sql : toString();
    }

    public Object[] getParameters()
    {
        return parameters;
    }

    public StatementKind getKind()
    {
        return kind;
    }
}
