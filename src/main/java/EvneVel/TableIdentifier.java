/*
 * Names a table by catalog, schema and name as a DbTable, and its Builder returns a
 * TableIdentifier from build, so code that builds through the DbTable.Builder type still gets this
 * subclass.
 */
package EvneVel;

/**
 * DbTable under the name BackupTableDropper uses.
 */
public class TableIdentifier extends DbTable
{
    protected TableIdentifier(String catalog, String schema, String name)
    {
        super(catalog, schema, name);
    }

    public static Builder builder(String catalog, String schema, String name)
    {
        return new Builder(catalog, schema, name);
    }

    /**
     * Makes a TableIdentifier.
     */
    public static class Builder extends DbTable.Builder
    {
        protected Builder(String catalog, String schema, String name)
        {
            super(catalog, schema, name);
        }

        /**
         * Overrides the inherited build so that the builder's fields produce a TableIdentifier
         * rather than a plain DbTable.
         */
        @Override
        public TableIdentifier build()
        {
            return new TableIdentifier(catalog, schema, name);
        }
    }
}
