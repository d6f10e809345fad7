package EvneVel;

/**
 * A cursor over the items of an operation.
 */
public interface RssCursor
{
}
