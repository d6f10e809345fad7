package EvneVel;

/**
 * Holds the overall schema together with the tables that make up that schema.
 */
final public class DocumentSchema implements ParseResult
{
    private SchemaInfo schema;

    private TableSchema[] tables;

    /**
     * Both arguments are stored as given, and the getters return the same array, so callers share
     * it.
     */
    public DocumentSchema(SchemaInfo aSchema, TableSchema[] someTables)
    {
        schema = aSchema;
        tables = someTables;
    }

    public SchemaInfo getSchema()
    {
        return schema;
    }

    public TableSchema[] getTables()
    {
        return tables;
    }

    /** Returns a copy that shares the schema but holds clones of the tables. */
    @Override
    public Object clone()
    {
        // Each table is cloned, so changing a table in the copy leaves the original untouched,
        // while the schema object stays shared between both.
        TableSchema[] newTables = new TableSchema[tables.length];
        for (int i=0; i < newTables.length; i++)
        {
            newTables[i] = (TableSchema)tables[i].clone();
        }

        return new DocumentSchema(schema, newTables);
    }
}
