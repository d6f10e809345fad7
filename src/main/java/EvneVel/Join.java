package EvneVel;

/**
 * A join of a table to the tables before it.
 */
public class Join
{
    private final JoinType type;
    private final TableReference table;

    /**
     * A join holds only its type and the joined table.
     */
    public Join(JoinType type, TableReference table)
    {
        this.type = type;
        this.table = table;
    }

    public JoinType getType()
    {
        return type;
    }

    public TableReference getTable()
    {
        return table;
    }
}
