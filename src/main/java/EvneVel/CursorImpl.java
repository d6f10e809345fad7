package EvneVel;

/**
 * A cursor over the items of an operation, which an OperationIterator runs.
 */
public class CursorImpl implements RssCursor
{
    private final OperationIterator iterator;

    public CursorImpl(RssBusFacade bus, RssName operation, RssValue input) throws QueryException
    {
        // With no input an empty FeedItem is used; any other input must be an ItemValue, or the
        // cast throws.
        RssItem in = input == null ? new FeedItem() : ((ItemValue) input).getItem();
        iterator = OperationIterator.create(bus, operation.toString(), new InputItem(in), null, null, false);
    }
}
