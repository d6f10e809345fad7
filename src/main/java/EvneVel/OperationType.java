package EvneVel;

/**
 * What a database operation was: a call, a query giving rows, or an update giving a count.
 */
public enum OperationType
{
    /**
     * Listed first, so its ordinal is 0; QUERY is 1 and UPDATE 2.
     */
    CALL_OPERATION,
    QUERY,
    UPDATE
}
