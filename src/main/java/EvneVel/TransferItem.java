package EvneVel;

import java.io.InputStream;

/**
 * An item of a transfer: its name, where it goes, its data, and its size in bytes (-1 when
 * unknown).
 */
public class TransferItem
{
    public final String name;
    public final String target;
    public final InputStream data;
    /**
     * run reports a percent only when size is above 0; otherwise it reports -1.
     */
    public final long size;

    public TransferItem(String name, String target, InputStream data, long size)
    {
        this.name = name;
        this.target = target;
        this.data = data;
        this.size = size;
    }
}
