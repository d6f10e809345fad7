package EvneVel;

/**
 * Type names as JDBC types.
 */
public class TypeUtil
{
    /**
     * The JDBC type of a script type name (int, double, datetime, ...); VARCHAR for none.
     */
    public static int toType(String typeName)
    {
        // Any rule for matching names, such as case, belongs to DataTypes; this adds none.
        return DataTypes.getType(typeName);
    }
}
