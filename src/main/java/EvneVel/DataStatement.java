package EvneVel;

/**
 * A statement that writes rows: its tables and its items.
 */
public class DataStatement
{
    private final NodeList<TableReference> tables = new NodeList<TableReference>();
    private final NodeList<SelectItem> items = new NodeList<SelectItem>();

    public NodeList<TableReference> getTables()
    {
        return tables;
    }

    public NodeList<SelectItem> getItems()
    {
        return items;
    }
}
