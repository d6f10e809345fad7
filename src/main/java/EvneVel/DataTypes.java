package EvneVel;

import java.sql.Types;
import java.util.Locale;

/**
 * The names of the column types of scripts and their JDBC types.
 */
public class DataTypes
{
    private static final String[] NAMES = {"bool", "int", "long", "double", "datetime", "string"};
    /**
     * This array runs parallel to NAMES: entry i of one matches entry i of the other, so keep both
     * in the same order.
     */
    private static final int[] TYPES = {Types.BOOLEAN, Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.TIMESTAMP, Types.VARCHAR};

    /**
     * The JDBC type of the name; VARCHAR for a name it does not know.
     */
    public static int getType(String name)
    {
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        // boolean and integer are also accepted, as aliases of entries 0 and 1.
        for(int i = 0; i < NAMES.length; i++)
            if(NAMES[i].equals(n) || (n.equals("boolean") && i == 0) || (n.equals("integer") && i == 1))
                return TYPES[i];
        return Types.VARCHAR;
    }

    public static String getTypeName(int type)
    {
        for(int i = 0; i < TYPES.length; i++)
            if(TYPES[i] == type)
                return NAMES[i];
        // An unknown JDBC type is named string, the name VARCHAR has.
        return "string";
    }
}
