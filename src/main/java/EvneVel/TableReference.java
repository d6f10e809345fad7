package EvneVel;

/**
 * A table a statement names: [catalog.][schema.]name, a table in parentheses, or a subquery under a
 * name.
 */
public class TableReference implements SqlElement
{
    private final String catalog;
    private final String schema;
    private final String name;
    private TableReference nested;
    private QueryCommand subquery;

    public TableReference(String catalog, String schema, String name)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public TableReference(TableReference nested)
    {
        // A table in parentheses takes the catalog, schema and name of the inner reference, and
        // keeps the inner reference for visiting.
        this(nested.catalog, nested.schema, nested.name);
        this.nested = nested;
    }

    public TableReference(QueryCommand subquery, String name)
    {
        // A subquery has only the name it is given, so its catalog and schema stay null.
        this(null, null, name);
        this.subquery = subquery;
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
        return nested != null;
    }

    public TableReference getNested()
    {
        return nested;
    }

    public boolean isSubquery()
    {
        return subquery != null;
    }

    public QueryCommand getSubquery()
    {
        return subquery;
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
        // A quote character in the name is doubled. With " as the quote, a"b becomes "a""b".
        return quote + name.replace(String.valueOf(quote), String.valueOf(quote) + quote) + quote;
    }

    /**
     * Visits the table, then the subquery or the table in parentheses.
     */
    public void accept(SqlVisitor visitor) throws Exception
    {
        visitor.visitStatement(this);
        // Only one of the two is ever set, because different constructors set them. A subquery is
        // checked first.
        if(subquery != null)
            subquery.accept(visitor);
        else if(nested != null)
            nested.accept(visitor);
    }
}
