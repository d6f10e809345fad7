package EvneVel;

/**
 * Where a statement's rows come from: its default table.
 */
public class QuerySource
{
    private final TableReference defaultTable;

    public QuerySource(TableReference defaultTable)
    {
        // Holds the table as given; nothing is resolved here.
        this.defaultTable = defaultTable;
    }

    public TableReference getDefaultTable()
    {
        return defaultTable;
    }
}
