package EvneVel;

/**
 * The kinds of parameter values.
 */
public enum ValueType
{
    /**
     * Constant order sets ordinal(); reordering changes any stored ordinal values.
     */
    STRING,
    NUMBER,
    BOOLEAN
}
