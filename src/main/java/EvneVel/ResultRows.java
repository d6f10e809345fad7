package EvneVel;

import java.util.List;

/**
 * The rows a destination's query gave, read into memory.
 */
public class ResultRows extends RowTable implements ResultSource
{
    public ResultRows(Column[] columns, List<Object[]> rows)
    {
        // Columns and rows are held as given, through RowTable.
        super(columns, rows);
    }
}
