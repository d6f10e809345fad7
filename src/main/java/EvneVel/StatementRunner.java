/*
 * Runs a held SqlStatement on a JdbcDriverBase with new parameter values and wraps the answer in a
 * QueryResult. The engine and statement come from the two-argument constructor or from prepare,
 * one of which must run first. Both execute overloads copy the parameters' values into an array
 * and meet in run. run returns no rows when the engine gives no result set; otherwise it reads all
 * rows into memory and closes the statement.
 */
package EvneVel;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Runs one SQL statement on a destination with parameter values, giving its row count or its rows.
 */
public class StatementRunner
{
    private JdbcDriverBase engine;
    private SqlStatement statement;
    /**
     * Rows per batch in each StatementEntry; it stays 1 unless prepare sets it.
     */
    private int batchSize = 1;

    public StatementRunner()
    {
    }

    public StatementRunner(JdbcDriverBase engine, SqlStatement statement)
    {
        this.engine = engine;
        this.statement = statement;
    }

    public StatementRunner prepare(JdbcDriverBase engine, int batchSize, String sql)
    {
        this.engine = engine;
        this.batchSize = batchSize;
        this.statement = new SqlStatement(sql, null, StatementKind.UNKNOWN);
        return this;
    }

    public QueryResult execute(ParameterList parameters) throws Exception
    {
        Object[] values = new Object[parameters.size()];
        for(int i = 0; i < values.length; i++)
            values[i] = parameters.get(i).getValue();
        return run(values, null);
    }

    /**
     * Runs with the parameters; a query's warnings are added to warnings.
     */
    public QueryResult execute(QueryParameter[] parameters, Vector warnings) throws Exception
    {
        Object[] values = new Object[parameters.length];
        for(int i = 0; i < values.length; i++)
            values[i] = parameters[i].getValue();
        return run(values, warnings);
    }

    private QueryResult run(Object[] values, Vector warnings) throws Exception
    {
        // An empty values array keeps the statement's own parameters; the held statement itself is
        // never changed.
        SqlStatement bound = new SqlStatement(statement.getSql(), values.length > 0 ? values : statement.getParameters(), statement.getKind());
        OperationDescriptor operation = engine.execute(new StatementEntry(bound, batchSize), null, 0);
        if(operation.getResultSet() == null)
            return new QueryResult(operation, null);
        // Warnings are copied only when a result set came back and a vector was given; the
        // ParameterList overload passes none.
        for(java.sql.SQLWarning w = operation.getStatement().getStatement().getWarnings(); w != null && warnings != null; w = w.getNextWarning())
            warnings.add(w.getMessage());
        java.sql.ResultSet rs = operation.getResultSet().getResultSet();
        ResultSetMetaData meta = rs.getMetaData();
        Column[] columns = new Column[meta.getColumnCount()];
        for(int i = 0; i < columns.length; i++)
            columns[i] = new Column(meta.getColumnLabel(i + 1));
        List<Object[]> rows = new ArrayList<Object[]>();
        while(rs.next())
        {
            Object[] row = new Object[columns.length];
            for(int i = 0; i < row.length; i++)
                row[i] = engine.readValue(rs, i + 1, meta.getColumnType(i + 1));
            rows.add(row);
        }
        operation.getStatement().close();
        return new QueryResult(operation, new ResultRows(columns, rows));
    }
}
