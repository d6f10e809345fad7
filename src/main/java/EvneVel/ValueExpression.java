package EvneVel;

/**
 * Expression under the name some callers use.
 */
public interface ValueExpression extends Expression
{
}
