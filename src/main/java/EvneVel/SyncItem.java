package EvneVel;

import java.util.ArrayList;
import java.util.List;

/**
 * A row change of an updategram: a before row alone is a delete, an after row alone an insert,
 * both an update. fields are the values bound, in the order of the statement's markers.
 */
public class SyncItem
{
    public final List fields = new ArrayList();
    private final String kind;

    /**
     * before or after is null where the updategram has no such row.
     */
    public SyncItem(String table, List<SyncField> before, List<SyncField> after)
    {
        // At least one of before and after must be given.
        if(before == null)
        {
            // An insert or a delete uses all its fields, so its set count is 0.
            kind = SyncKind.format("insert", table, 0);
            fields.addAll(after);
        }
        else if(after == null)
        {
            kind = SyncKind.format("delete", table, 0);
            fields.addAll(before);
        }
        else
        {
            // The after fields come first and are set, and the before fields follow to find the
            // row; toSql relies on this order, e.g. after (title, price), before (id) gives
            // "update book 2".
            kind = SyncKind.format("update", table, after.size());
            fields.addAll(after);
            fields.addAll(before);
        }
    }

    public String getKind()
    {
        return kind;
    }

    public String getSql(Placeholders placeholders) throws QueryException
    {
        List<String> columns = new ArrayList<String>();
        for(Object f : fields)
            columns.add(((SyncField) f).name);
        return SyncKind.parse(kind).toSql(columns, placeholders);
    }
}
