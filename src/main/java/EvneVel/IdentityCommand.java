package EvneVel;

/**
 * Reads SCOPE_IDENTITY(), the last identity value made in the connection's scope, named as the
 * table's auto-increment column.
 */
public class IdentityCommand
{
    private JdbcDriverBase connection;
    private DbTable table;
    private int mode;
    private ResultSource result;

    public void setConnection(JdbcDriverBase connection)
    {
        this.connection = connection;
    }

    public void setTable(DbTable table)
    {
        this.table = table;
    }

    /**
     * The rows sent in one batch by the statement's runner.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * connection and table must be set first. getResult stays null until this runs.
     */
    public void prepare() throws Exception
    {
        // The identity column's name is quoted by the connection, so the single result column
        // carries that name.
        String sql = "SELECT SCOPE_IDENTITY() AS " + connection.quoteIdentifier(connection.getIdentityColumn(table));
        QueryResult query = new StatementRunner().prepare(connection, mode, sql).execute(new ParameterList());
        result = query.getResult();
        query.close();
    }

    public ResultSource getResult()
    {
        return result;
    }
}
