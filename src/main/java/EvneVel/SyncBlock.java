package EvneVel;

import java.util.List;

/**
 * The row changes of one sync element of an updategram.
 */
public class SyncBlock
{
    private final List<SyncItem> items;

    public SyncBlock(List<SyncItem> items)
    {
        // The list is kept, not copied, so later changes to it show here.
        this.items = items;
    }

    public int getCount()
    {
        return items.size();
    }

    public SyncItem getItem(int index)
    {
        return items.get(index);
    }
}
