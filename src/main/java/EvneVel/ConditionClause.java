package EvneVel;

/**
 * The condition of a HAVING clause.
 */
public interface ConditionClause extends Expression
{
}
