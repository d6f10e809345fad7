/*
 * Classifies java.sql.Types codes: isNumeric is true for the integer, floating and fixed-point
 * codes and false for any other code.
 */
package EvneVel;

import java.sql.Types;

/**
 * Kinds of JDBC types.
 */
public class SqlTypes
{
    public static boolean isNumeric(int type)
    {
        switch(type)
        {
        case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
        case Types.FLOAT: case Types.REAL: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
            return true;
        default:
            return false;
        }
    }
}
