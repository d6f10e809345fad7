package EvneVel;

/**
 * A column type of a destination database: its name, the JDBC types it holds, its largest size,
 * and how CREATE TABLE writes it.
 */
public class TypeInfo
{
    /**
     * Plain public fields with no checks between them; a reader must allow for any left null or 0.
     */
    public String typeName;
    public int sqlType;
    public int secondarySqlType;
    public int precision;
    public String createName;
    public String[] aliases;
    public String jdbcTypeName;
    public boolean nullable;
    public boolean searchable;
    public String literalPrefix;
    public String literalSuffix;
}
