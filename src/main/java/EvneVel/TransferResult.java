package EvneVel;

import java.util.Vector;

/**
 * What the transfer of an item did: the item, the bytes copied, and the parts it copied them in.
 */
public class TransferResult
{
    public TransferItem item;
    /**
     * Equals the sum of the part lengths, because run adds to both together.
     */
    public long bytes;
    public final Vector<TransferPart> parts = new Vector<TransferPart>();
}
