package EvneVel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Applies updategram changes to a destination one row at a time, keeping each row's count or
 * error; getCounts hands over those of the rows applied since it was last called.
 */
public class SyncTarget
{
    private final JdbcDriverBase engine;
    private final String name;
    private final List<Integer> counts = new ArrayList<Integer>();
    private final List<Exception> errors = new ArrayList<Exception>();
    private final List<Exception> reported = new ArrayList<Exception>();

    public SyncTarget(JdbcDriverBase engine, String name)
    {
        this.engine = engine;
        this.name = name;
    }

    /**
     * Runs the statement, or when it is null the one the kind makes for the parameters' columns,
     * with the parameters' values.
     */
    public void apply(SqlStatement statement, SyncKind kind, ParameterList parameters)
    {
        try
        {
            List<String> columns = new ArrayList<String>();
            for(Parameter p : parameters)
                columns.add(p.getName());
            // A given statement runs as it is, so its markers must follow the parameters' order.
            String sql = statement != null ? statement.getSql() : kind.toSql(columns, Placeholders.resolve(Locale.ROOT));
            QueryResult result = new StatementRunner().prepare(engine, 1, sql).execute(parameters);
            // counts and errors always grow together, one entry per apply, so the same index names
            // the same row in both; null marks success.
            counts.add(result.getRowCount());
            errors.add(null);
            result.close();
        }
        catch(Exception ex)
        {
            // A failed row still gets an entry, with count 0, so later rows keep their indexes.
            counts.add(0);
            errors.add(ex);
        }
    }

    public int[] getCounts()
    {
        int[] result = new int[counts.size()];
        for(int i = 0; i < result.length; i++)
            result[i] = counts.get(i);
        // Errors move to reported so getError answers for the counts just returned, while new rows
        // start from empty lists.
        reported.clear();
        reported.addAll(errors);
        counts.clear();
        errors.clear();
        return result;
    }

    /**
     * The error of the row at that index of the counts last handed over; null when it applied.
     */
    public Exception getError(int index)
    {
        // Before the first getCounts, every index is out of range.
        return reported.get(index);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
