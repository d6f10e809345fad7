package EvneVel;

/**
 * Reads the items of an operation one at a time, as an OperationIterator gives them.
 */
public class CursorImpl implements RssCursor
{
    private final OperationIterator iterator;
    private ItemValue item;

    public CursorImpl(RssBusFacade bus, RssName operation, RssValue input) throws QueryException
    {
        RssItem in = input == null ? new FeedItem() : ((ItemValue) input).getItem();
        iterator = OperationIterator.create(bus, operation.toString(), new InputItem(in), null, null, false);
    }

    @Override
    public boolean next() throws QueryException
    {
        while(true)
        {
            if(iterator.hasItemWithin(1000))
            {
                item = new ItemValue((RssItem) ((InputItem) iterator.nextResult()).getSource());
                return true;
            }
            if(iterator.isFinished())
                return false;
        }
    }

    @Override
    public RssValue getItem()
    {
        return item;
    }

    @Override
    public void close()
    {
        iterator.abort(new QueryException("rsb:cursor", "The cursor is closed."));
    }
}
