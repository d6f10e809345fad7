package EvneVel;

/**
 * DbTable under the name ResultPair uses.
 */
public class TableInfo extends DbTable
{
    /**
     * Catalog, schema and name go to DbTable as they are.
     */
    public TableInfo(String catalog, String schema, String name)
    {
        super(catalog, schema, name);
    }
}
