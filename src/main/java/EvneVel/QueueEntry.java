package EvneVel;

/**
 * An entry waiting in an OperationIterator's queue.
 */
public class QueueEntry
{
}
