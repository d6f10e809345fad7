package EvneVel;

/**
 * The tables a statement reads or writes, and its items.
 */
public class DataStatement
{
    private final NodeList<TableReference> tables;
    private final NodeList<SelectItem> items;

    /**
     * The lists are held as given, not copied, so the caller's changes show here.
     */
    public DataStatement(NodeList<TableReference> tables, NodeList<SelectItem> items)
    {
        this.tables = tables;
        this.items = items;
    }

    public NodeList<TableReference> getTables()
    {
        return tables;
    }

    public NodeList<SelectItem> getItems()
    {
        return items;
    }
}
