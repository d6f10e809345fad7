package EvneVel;

/**
 * QueryNode under the name some callers use.
 */
public interface SqlNode extends QueryNode
{
}
