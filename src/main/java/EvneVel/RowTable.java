/*
 * Serves a list of row arrays as a TableSource, with values read by row and column index straight
 * from that list. Because all rows are already held, isDone is always true, and reset and attach
 * do nothing.
 */
package EvneVel;

import java.util.List;

/**
 * A table source over rows held in memory, all read: getColumnValue reads the first row.
 */
public class RowTable implements TableSource
{
    private final Column[] columns;
    private final List<Object[]> rows;
    /**
     * Number of leading columns shown to *; columns from this index on still count in
     * getColumnCount and can still be read.
     */
    private final int visible;

    public RowTable(Column[] columns, List<Object[]> rows)
    {
        // Every column is visible.
        this(columns, rows, columns.length);
    }

    /**
     * A table whose columns from visible on are hidden from *.
     */
    public RowTable(Column[] columns, List<Object[]> rows, int visible)
    {
        this.columns = columns;
        this.rows = rows;
        this.visible = visible;
    }

    public List<Object[]> getRows()
    {
        return rows;
    }

    @Override
    public boolean isEmptyRow()
    {
        return rows.isEmpty();
    }

    @Override
    public boolean isDone()
    {
        return true;
    }

    @Override
    public boolean isColumnVisible(int col)
    {
        return col >= 0 && col < visible;
    }

    @Override
    public void reset()
    {
    }

    @Override
    public Column[] getColumns()
    {
        return columns;
    }

    @Override
    public Object getColumnValue(int col)
    {
        return rows.isEmpty() ? null : rows.get(0)[col];
    }

    @Override
    public Object getValue(int row, int col)
    {
        // A row outside the list throws IndexOutOfBoundsException, as List.get does.
        return rows.get(row)[col];
    }

    @Override
    public int getColumnCount()
    {
        return columns.length;
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    @Override
    public void attach(Handler handler)
    {
    }
}
