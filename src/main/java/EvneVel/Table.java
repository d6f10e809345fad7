package EvneVel;

/**
 * A table as sys_tables lists it; getAttribute reads its other: attributes, such as xpath.
 */
public class Table
{
    private final AttributeRow row;

    public Table(AttributeRow row)
    {
        this.row = row;
    }

    public String getAttribute(String name) throws QueryException
    {
        String value = row.getValueCount("other:" + name, false) > 0 ? row.getFirstValue("other:" + name, false) : null;
        // An other: value wins; the plain attribute is read only when the other: one is absent or
        // null.
        return value != null || row.getValueCount(name, false) == 0 ? value : row.getFirstValue(name, false);
    }
}
