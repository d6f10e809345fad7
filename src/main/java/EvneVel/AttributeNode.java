package EvneVel;

/**
 * An attribute node a source supports or cannot select.
 */
public class AttributeNode
{
}
