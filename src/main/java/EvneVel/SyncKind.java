package EvneVel;

import java.util.List;
import java.util.Locale;

/**
 * The shape of an updategram change: insert, update or delete, the table, and for an update how
 * many of its fields are set (the rest find the row). Written as "update book 2".
 */
public class SyncKind
{
    private final String action;
    private final String table;
    private final int setCount;

    private SyncKind(String action, String table, int setCount)
    {
        this.action = action;
        this.table = table;
        this.setCount = setCount;
    }

    public static SyncKind parse(String kind) throws QueryException
    {
        // Any run of white space separates the parts, so a table name must hold none.
        String[] parts = kind.trim().split("\\s+");
        String action = parts[0].toLowerCase(Locale.ROOT);
        // Splitting "" still yields one part, so the length check alone catches a kind with no
        // table.
        if(parts.length < 2 || !(action.equals("insert") || action.equals("update") || action.equals("delete")))
            throw RssErrors.create(ErrorCategory.STMT, "Invalid sync kind: {0}", kind);
        // A missing count is 0; a count that is not a number throws NumberFormatException, not the
        // error above.
        return new SyncKind(action, parts[1], parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
    }

    public static String format(String action, String table, int setCount)
    {
        return action + " " + table + " " + setCount;
    }

    public String getName()
    {
        return action;
    }

    /**
     * The statement of the change for the fields' columns, in the order their values are bound.
     */
    public String toSql(List<String> columns, Placeholders placeholders)
    {
        String marker = placeholders.getMarker();
        StringBuilder where = new StringBuilder();
        // For an update, the first setCount columns are set and the rest find the row: with marker
        // ?, (title, price, id) and 2 give "UPDATE book SET title = ?, price = ? WHERE id = ?".
        for(int i = action.equals("update") ? setCount : 0; i < columns.size(); i++)
            where.append(where.length() > 0 ? " AND " : " WHERE ").append(columns.get(i)).append(" = ").append(marker);
        // A delete with no columns has no WHERE and so applies to every row.
        if(action.equals("delete"))
            return "DELETE FROM " + table + where;
        if(action.equals("insert"))
            return "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + String.join(", ", java.util.Collections.nCopies(columns.size(), marker)) + ")";
        OrderedMap<Expression> values = new OrderedMap<Expression>();
        for(int i = 0; i < setCount; i++)
            values.put(columns.get(i), new SqlParameter(marker));
        StringBuilder set = new StringBuilder();
        for(java.util.Map.Entry<String, Expression> e : new MergeUpdateRequest(values).getData().entrySet())
            set.append(set.length() > 0 ? ", " : "").append(e.getKey()).append(" = ").append(e.getValue().toSql());
        return "UPDATE " + table + " SET " + set + where;
    }
}
