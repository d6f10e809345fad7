package EvneVel;

/**
 * A spare buffer of XML nodes that a stream keeps at hand.
 */
public class NodeBuffer
{
}
