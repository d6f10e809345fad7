package EvneVel;

/**
 * A part of an item's data as a transfer copies it: where it starts and how many bytes it has.
 */
public class TransferPart
{
    /**
     * The number of bytes of the item copied before this part.
     */
    public long offset;
    public int length;
}
