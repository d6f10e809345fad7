/*
 * Copies a relation's rows into memory, reordered to the mapping's original columns, and answers
 * the TableSource methods from that copy. setColumnMapping must be called before open, and open
 * before rows are read; until open runs the view holds no rows. Column count, names and visibility
 * come from the mapping, not from the relation.
 */
package EvneVel;

import java.util.ArrayList;
import java.util.List;

/**
 * A named view over the rows of a query result, with the columns its mapping gives, read when it
 * is opened.
 */
public class ResultView implements ResultSource
{
    private final JdbcDriverBase connection;
    private final String name;
    private final ResultSource relation;
    private ColumnMapping mapping;
    private QueryOptions options;
    private boolean readOnly = true;
    private List<Object[]> rows = new ArrayList<Object[]>();

    public ResultView(JdbcDriverBase connection, String name, ResultSource relation)
    {
        this.connection = connection;
        this.name = name;
        this.relation = relation;
    }

    public void setColumnMapping(ColumnMapping mapping)
    {
        this.mapping = mapping;
    }

    public void setOptions(QueryOptions options)
    {
        this.options = options;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * Reads the relation's rows in the order of the mapping's columns.
     */
    public void open() throws Exception
    {
        Column[] source = relation.getColumns();
        // A fresh list replaces the old one, so opening again rereads the relation instead of
        // appending to earlier rows.
        rows = new ArrayList<Object[]>();
        for(int r = 0; r < relation.getRowCount(); r++)
        {
            // Each mapped column takes the value of the source column with the same name, compared
            // without case. A mapped column with no match stays null, and when several source
            // columns match, the last one wins. Example: source (ID, Name) and mapping (name, id)
            // give the row [Name's value, ID's value].
            Object[] row = new Object[mapping.originalColumns.length];
            for(int c = 0; c < row.length; c++)
                for(int s = 0; s < source.length; s++)
                    if(source[s].getName().equalsIgnoreCase(mapping.originalColumns[c].getName()))
                        row[c] = relation.getValue(r, s);
            rows.add(row);
        }
    }

    @Override
    public boolean isEmptyRow()
    {
        return rows.isEmpty();
    }

    @Override
    public boolean isDone()
    {
        return true;
    }

    @Override
    public boolean isColumnVisible(int col)
    {
        // Every mapped column counts as visible.
        return col >= 0 && col < mapping.originalColumns.length;
    }

    @Override
    public void reset()
    {
    }

    @Override
    public Column[] getColumns()
    {
        return mapping.originalColumns;
    }

    @Override
    public Object getColumnValue(int col)
    {
        // Reads the first row, or null when open found no rows.
        return rows.isEmpty() ? null : rows.get(0)[col];
    }

    @Override
    public Object getValue(int row, int col)
    {
        return rows.get(row)[col];
    }

    @Override
    public int getColumnCount()
    {
        return mapping.originalColumns.length;
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    @Override
    public void attach(Handler handler)
    {
    }

    @Override
    public String toString()
    {
        return name;
    }
}
