package EvneVel;

/**
 * Expression under the name some callers use.
 */
public interface ExpressionNode extends Expression
{
}
