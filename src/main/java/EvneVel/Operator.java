package EvneVel;

/**
 * The comparison operators under the name some callers use.
 */
public interface Operator
{
    /**
     * Interface fields are static and final, so this is the same constant as
     * ComparisonOperator.IS_NOT.
     */
    ComparisonOperator IS_NOT = ComparisonOperator.IS_NOT;
}
