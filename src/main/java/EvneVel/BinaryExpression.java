package EvneVel;

/**
 * An expression of two operands, such as a comparison or an AND.
 */
public interface BinaryExpression extends SqlNode
{
    /**
     * Typed Object here; BinaryCondition narrows both operands to Expression.
     */
    Object getLeft();

    Object getRight();
}
