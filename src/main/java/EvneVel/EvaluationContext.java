package EvneVel;

/**
 * The row an expression is evaluated on: the values of its columns by name, without regard to case.
 */
public class EvaluationContext
{
    private final String[] columns;
    private Object[] row;

    public EvaluationContext(String[] columns)
    {
        this.columns = columns;
    }

    public void setRow(Object[] row)
    {
        this.row = row;
    }

    public Object getColumn(String name) throws QueryException
    {
        // The first match wins, so two names differing only in case reach only the first. setRow
        // must come first, with values in column order.
        for(int i = 0; i < columns.length; i++)
            if(columns[i].equalsIgnoreCase(name))
                return row[i];
        throw new QueryException("SQL", "The column " + name + " does not exist.");
    }
}
