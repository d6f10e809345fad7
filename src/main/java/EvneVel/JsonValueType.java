package EvneVel;

/**
 * The kind of a value a JsonBuilder writes.
 */
public enum JsonValueType
{
    /**
     * The only kind there is; every value is written as a JSON string.
     */
    STRING
}
