package EvneVel;

/**
 * A row of a result: its values by column.
 */
public class ResultRow
{
    public final Object[] values;

    public ResultRow(Object[] values)
    {
        this.values = values;
    }
}
