package EvneVel;

/**
 * A column of a table: its name, its JDBC type, and its index when it has one.
 */
public class ColumnMetadata
{
    private final String name;
    private final int sqlType;
    /**
     * Null when the column has no index; isIndexed tests only for null, so an empty index name
     * still counts as indexed.
     */
    private final String indexName;

    public ColumnMetadata(String name, int sqlType, String indexName)
    {
        this.name = name;
        this.sqlType = sqlType;
        this.indexName = indexName;
    }

    public String getName()
    {
        return name;
    }

    public int getSqlType()
    {
        return sqlType;
    }

    public boolean isIndexed()
    {
        return indexName != null;
    }

    public String getIndexName()
    {
        return indexName;
    }
}
