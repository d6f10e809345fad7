package EvneVel;

/**
 * Rows of named columns, read by row and column number.
 */
public interface TableSource
{
    boolean isEmptyRow() throws Exception;

    boolean isDone() throws Exception;

    boolean isColumnVisible(int col) throws Exception;

    void reset() throws Exception;

    Column[] getColumns() throws Exception;

    /**
     * The value in the current row, unlike getValue, which takes the row number.
     */
    Object getColumnValue(int col) throws Exception;

    Object getValue(int row, int col) throws Exception;

    int getColumnCount();

    int getRowCount() throws Exception;

    void attach(Handler handler);
}
