package EvneVel;

/**
 * A value of SQL's logic.
 */
public interface LogicValue
{
    /**
     * The underlying value, of whatever type the implementation holds.
     */
    Object getValue();
}
