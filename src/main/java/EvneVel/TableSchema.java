package EvneVel;

import java.util.Vector;

/**
 * One table of a schema: its name and its column names.
 */
public class TableSchema implements Cloneable
{
    private Vector<String> columns = new Vector<String>();

    public TableSchema(String name)
    {
    }

    public Vector<String> getColumns()
    {
        return columns;
    }

    /** A copy with its own column list. */
    @Override
    public Object clone()
    {
        try
        {
            TableSchema copy = (TableSchema)super.clone();
            // Without its own list, the copy would share the columns, and adding to one would
            // change both.
            copy.columns = new Vector<String>(columns);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // This cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
