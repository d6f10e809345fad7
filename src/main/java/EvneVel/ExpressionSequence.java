package EvneVel;

/**
 * An ordered sequence of expressions.
 */
public abstract class ExpressionSequence
{
    /**
     * The count of expressions, which subclasses keep in order.
     */
    public abstract int size();
}
