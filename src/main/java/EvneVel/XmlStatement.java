/*
 * Runs one SQL text on an XmlConnection and holds its single result, chosen by the first token.
 * SELECT is planned and run by QueryExecutor, and its rows are copied into a list (capped by
 * maxRows) that is both stored in ResultCache and wrapped in an XmlResultSet. EXEC, EXECUTE and
 * CALL parse a procedure call, turn its arguments into strings or streams, and hand them to the
 * connection. USE and NativeExecute report an update count of 0. Each execute clears resultSet and
 * updateCount first and records its thread in executing for cancel; executeQuery and executeUpdate
 * run execute and then check which kind of result it gave.
 */
package EvneVel;

import java.sql.*;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A statement of an XmlConnection.
 */
public class XmlStatement implements Statement
{
    private final XmlConnection connection;
    private boolean closed;
    private int maxRows;
    private int queryTimeout;
    private ResultSet resultSet;
    /**
     * -1 means no update count, which is the value while the result is a ResultSet or nothing.
     */
    private int updateCount = -1;
    // the thread running this statement's execute, whose reads cancel aborts
    private volatile Thread executing;

    /**
     * The statement starts open, with no row limit and a timeout of 0.
     */
    public XmlStatement(XmlConnection connection)
    {
        this.connection = connection;
    }

    /**
     * Runs SELECT through QueryExecutor, EXEC (or EXECUTE, CALL) of a procedure's script, USE and
     * NativeExecute; true when the statement gives rows.
     */
    @Override
    public boolean execute(String sql)
        throws SQLException
    {
        // An empty map means the text is run with no ? values bound.
        return execute(sql, new Hashtable<Integer, Object>());
    }

    /**
     * execute with the values of the ? parameters by position; a stream given to a procedure
     * argument goes to the call as the object stream:name.
     */
    boolean execute(String sql, Map<Integer, Object> parameters)
        throws SQLException
    {
        // Cleared before parsing, so a failed execute leaves neither the previous result nor its
        // count visible.
        resultSet = null;
        updateCount = -1;
        // Set before any work so cancel from another thread can name this thread while the query
        // or procedure runs.
        executing = Thread.currentThread();
        try
        {
            Tokenizer tokens = new Tokenizer(sql);
            // Only the EXEC branch reads objects: it takes them in order for arguments written as
            // a bare ?.
            Vector<Object> objects = tokens.bind(parameters);
            Token first = tokens.peek();
            if(first.is("SELECT"))
            {
                QueryExecutor executor = new QueryExecutor();
                // The statement's queryTimeout goes to the executor; PlanContext and scope
                // arguments are passed as null here.
                executor.prepare(new QueryStatement(SqlParsers.parseSelect(tokens)), connection, null, queryTimeout);
                RowSource rows = executor.execute();
                java.util.List<Object[]> list = new java.util.ArrayList<Object[]>();
                TableSource table = rows.getTable();
                int count = table.getColumnCount();
                // maxRows of 0 or less means no limit; with maxRows 10 and 25 result rows, rows 0
                // to 9 are copied.
                for(int r = 0; r < table.getRowCount() && (maxRows <= 0 || r < maxRows); r++)
                {
                    Object[] row = new Object[count];
                    for(int c = 0; c < count; c++)
                        row[c] = table.getValue(r, c);
                    list.add(row);
                }
                // The cache receives the same capped list and labels that the result set gets.
                ResultCache.store(connection, executor, rows.getLabels(), list);
                resultSet = new XmlResultSet(this, rows.getLabels(), list, table.getColumns());
                return true;
            }
            if(first.is("EXEC") || first.is("EXECUTE") || first.is("CALL"))
            {
                StoredProcedureCommand command = new StoredProcedureCommand(tokens, null);
                // Checks that nothing follows the procedure call.
                tokens.expectEnd();
                Map<String, String> arguments = new LinkedHashMap<String, String>();
                Hashtable<String, Object> streams = new Hashtable<String, Object>();
                int position = 0;
                for(SqlElement e : command.getParameters())
                {
                    NamedArgument argument = (NamedArgument) e;
                    // Unnamed arguments are counted separately from named ones, so EXEC p @a = 1,
                    // 2, 3 gives the names a, #1 and #2.
                    String name = argument.getName() != null ? argument.getName() : "#" + (++position);
                    name = name.startsWith("@") ? name.substring(1) : name;
                    // A bare ? takes the next bound object. A non-null object becomes a stream
                    // under stream:name and is never evaluated; a null one falls through and is
                    // evaluated like any other argument.
                    if(argument.getValue() instanceof SqlParameter && "?".equals(((SqlParameter) argument.getValue()).getName()) && objects.size() > 0)
                    {
                        Object stream = objects.remove(0);
                        if(stream != null)
                        {
                            streams.put("stream:" + name, stream);
                            continue;
                        }
                    }
                    // Evaluated with no columns, so an argument can only use constants and bound
                    // values. A TriStateBoolean is stored as its getValue text, other values by
                    // toString, and null stays a null entry.
                    Object value = ((Expression) argument.getValue()).evaluate(new EvaluationContext(new String[0]));
                    arguments.put(name, value == null ? null : value instanceof TriStateBoolean ? String.valueOf(((TriStateBoolean) value).getValue()) : value.toString());
                }
                // The procedure's result is always treated as rows, whatever the procedure does.
                resultSet = connection.procedure(this, command.getName(), arguments, streams, queryTimeout);
                return true;
            }
            if(first.is("USE"))
            {
                // Parsed from the raw text in a new Tokenizer, so bound ? values play no part in
                // USE.
                Tokenizer parser = new Tokenizer(sql);
                new UseStatement(parser, connection).prepare(new PlanContext(connection, null, null, null));
                parser.next();
                parser.expectEnd();
                // USE and NativeExecute return false and set the count to 0, which is what
                // executeUpdate returns.
                updateCount = 0;
                return false;
            }
            if(first.is("NativeExecute"))
            {
                new NativeExecuteStatement(tokens, null).execute(new ExecutionScope(connection));
                updateCount = 0;
                return false;
            }
            // Any other first token, such as INSERT or UPDATE, is refused before anything runs.
            throw new SQLFeatureNotSupportedException("Only SELECT, EXEC, USE and NativeExecute statements are supported: " + sql);
        }
        catch(SQLException ex)
        {
            // SQLExceptions pass through unchanged; every other failure is converted by
            // XmlDriver.toSQLException.
            throw ex;
        }
        catch(Exception ex)
        {
            throw XmlDriver.toSQLException(ex);
        }
        finally
        {
            // Cleared on every exit, so a later cancel passes null as the thread.
            executing = null;
        }
    }

    @Override
    public ResultSet executeQuery(String sql)
        throws SQLException
    {
        // The statement has already run when this throws, so a USE passed here has taken effect.
        if(!execute(sql))
            throw new SQLException("The statement gives no rows: " + sql);
        return resultSet;
    }

    @Override
    public int executeUpdate(String sql)
        throws SQLException
    {
        // Likewise a SELECT or procedure has already run, and its result is held, when this
        // throws.
        if(execute(sql))
            throw new SQLException("The statement gives rows: " + sql);
        return updateCount;
    }

    @Override
    public ResultSet getResultSet()
    {
        return resultSet;
    }

    @Override
    public int getUpdateCount()
    {
        return updateCount;
    }

    @Override
    public boolean getMoreResults()
    {
        // Only one result exists per execute, so moving on drops it and reports that nothing
        // follows.
        resultSet = null;
        updateCount = -1;
        return false;
    }

    @Override
    public Connection getConnection()
    {
        return connection;
    }

    @Override
    public void close()
    {
        // Only sets the flag that isClosed reports.
        closed = true;
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public int getMaxRows()
    {
        return maxRows;
    }

    @Override
    public void setMaxRows(int max)
    {
        // Used only to cap the rows copied for SELECT.
        maxRows = max;
    }

    @Override
    public int getQueryTimeout()
    {
        return queryTimeout;
    }

    @Override
    public void setQueryTimeout(int seconds)
    {
        // In seconds; passed to QueryExecutor.prepare and to connection.procedure.
        queryTimeout = seconds;
    }

    @Override
    public SQLWarning getWarnings()
    {
        return null;
    }

    @Override
    public void clearWarnings()
    {
    }

    public void addBatch(String sql) throws SQLException { throw XmlDriver.unsupported("addBatch"); }
    /**
     * Hands the running thread, or null when no execute is in progress, and a cancellation error
     * to the connection.
     */
    public void cancel() { connection.cancel(executing, new QueryException("rsb:iterator", "The statement was cancelled.")); }
    public void clearBatch() throws SQLException { throw XmlDriver.unsupported("clearBatch"); }
    public void closeOnCompletion() throws SQLException { throw XmlDriver.unsupported("closeOnCompletion"); }
    public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw XmlDriver.unsupported("execute"); }
    public boolean execute(String sql, String[] columnNames) throws SQLException { throw XmlDriver.unsupported("execute"); }
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw XmlDriver.unsupported("execute"); }
    public int[] executeBatch() throws SQLException { throw XmlDriver.unsupported("executeBatch"); }
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw XmlDriver.unsupported("executeUpdate"); }
    public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw XmlDriver.unsupported("executeUpdate"); }
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw XmlDriver.unsupported("executeUpdate"); }
    public int getFetchDirection() throws SQLException { throw XmlDriver.unsupported("getFetchDirection"); }
    public int getFetchSize() throws SQLException { throw XmlDriver.unsupported("getFetchSize"); }
    public ResultSet getGeneratedKeys() throws SQLException { throw XmlDriver.unsupported("getGeneratedKeys"); }
    public int getMaxFieldSize() throws SQLException { throw XmlDriver.unsupported("getMaxFieldSize"); }
    public boolean getMoreResults(int current) throws SQLException { throw XmlDriver.unsupported("getMoreResults"); }
    public int getResultSetConcurrency() throws SQLException { throw XmlDriver.unsupported("getResultSetConcurrency"); }
    public int getResultSetHoldability() throws SQLException { throw XmlDriver.unsupported("getResultSetHoldability"); }
    public int getResultSetType() throws SQLException { throw XmlDriver.unsupported("getResultSetType"); }
    public boolean isCloseOnCompletion() throws SQLException { throw XmlDriver.unsupported("isCloseOnCompletion"); }
    public boolean isPoolable() throws SQLException { throw XmlDriver.unsupported("isPoolable"); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw XmlDriver.unsupported("isWrapperFor"); }
    public void setCursorName(String name) throws SQLException { throw XmlDriver.unsupported("setCursorName"); }
    public void setEscapeProcessing(boolean enable) throws SQLException { throw XmlDriver.unsupported("setEscapeProcessing"); }
    public void setFetchDirection(int direction) throws SQLException { throw XmlDriver.unsupported("setFetchDirection"); }
    public void setFetchSize(int rows) throws SQLException { throw XmlDriver.unsupported("setFetchSize"); }
    public void setMaxFieldSize(int max) throws SQLException { throw XmlDriver.unsupported("setMaxFieldSize"); }
    public void setPoolable(boolean poolable) throws SQLException { throw XmlDriver.unsupported("setPoolable"); }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw XmlDriver.unsupported("unwrap"); }
}
