package EvneVel;

/**
 * A table a statement names: [catalog.][schema.]name.
 */
public class TableReference implements SqlElement
{
    private final String catalog;
    private final String schema;
    private final String name;

    public TableReference(String catalog, String schema, String name)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public static TableReference create(String catalog, String schema, String name)
    {
        return new TableReference(catalog, schema, name);
    }

    /**
     * The reference itself: a table needs no resolving before the script of its name is looked up.
     */
    public TableReference resolve()
    {
        return this;
    }

    public String getName()
    {
        return name;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public boolean isNested()
    {
        return false;
    }

    public boolean isTemporary()
    {
        return false;
    }

    public boolean isDerived()
    {
        return false;
    }

    public String getQuotedName(char quote)
    {
        return quote + name.replace(String.valueOf(quote), String.valueOf(quote) + quote) + quote;
    }

    public void accept(SqlVisitor visitor) throws Exception
    {
        visitor.visitStatement(this);
    }
}
