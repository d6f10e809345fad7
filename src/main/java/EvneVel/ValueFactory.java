package EvneVel;

/**
 * Makes the value a destination column of a JDBC type takes.
 */
public interface ValueFactory
{
    /**
     * sqlType is the JDBC type of the destination column; blankBehaviour is passed on as given.
     */
    Object createValue(Object value, int sqlType, int blankBehaviour) throws Exception;
}
