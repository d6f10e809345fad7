package EvneVel;

/**
 * A query handed on to the source as written.
 */
public class RawSelectQuery extends SelectQuery
{
    /**
     * The select item list starts empty; from is the table read.
     */
    public RawSelectQuery(TableReference from)
    {
        super(new NodeList<SelectItem>(), null, null, null, null, false, from, null, true, null, null, false, null);
    }
}
