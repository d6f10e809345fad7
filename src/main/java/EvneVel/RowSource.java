package EvneVel;

/**
 * The rows a query gives, with the labels of its columns.
 */
public class RowSource
{
    private final TableSource table;
    private final String[] labels;

    public RowSource(TableSource table, String[] labels)
    {
        this.table = table;
        // The labels array is held, not copied.
        this.labels = labels;
    }

    public TableSource getTable()
    {
        return table;
    }

    public String[] getLabels()
    {
        return labels;
    }
}
