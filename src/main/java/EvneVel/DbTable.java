/*
 * Names a destination table by catalog, schema and name, each kept as given. Instances come from
 * builder(...).build(). The constructor and Builder's constructor are protected, so subclasses can
 * extend both.
 */
package EvneVel;

/**
 * A table of a destination database: [catalog.][schema.]name, made with builder(...).build().
 */
public class DbTable
{
    private final String catalog;
    private final String schema;
    private final String name;

    protected DbTable(String catalog, String schema, String name)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public static Builder builder(String catalog, String schema, String name)
    {
        return new Builder(catalog, schema, name);
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The name with its catalog and schema, dot separated, as a message shows it.
     */
    public String getQualifiedName()
    {
        // An empty catalog or schema is dropped with its dot, and no quoting is applied. For
        // example, catalog "", schema "dbo" and name "orders" give dbo.orders, and catalog "c"
        // gives c.dbo.orders.
        return (StringUtil.isEmpty(catalog) ? "" : catalog + ".") + (StringUtil.isEmpty(schema) ? "" : schema + ".") + name;
    }

    /**
     * Makes a DbTable.
     */
    public static class Builder
    {
        protected final String catalog;
        protected final String schema;
        protected final String name;

        protected Builder(String catalog, String schema, String name)
        {
            this.catalog = catalog;
            this.schema = schema;
            this.name = name;
        }

        /**
         * Each call makes a new DbTable from the same three parts.
         */
        public DbTable build()
        {
            return new DbTable(catalog, schema, name);
        }
    }
}
