package EvneVel;

import java.util.Hashtable;

/**
 * Writes the rows of an XML stream as items an operation pushes: a value's path names its column
 * (the columns' xPaths), a value of no column is left out, and each flush of a batch at the row
 * path pushes one row.
 */
public class RowWriter
{
	private final OperationContext context;
	private final BatchPath batchPath;
	private final Hashtable<String, String> columnNames;
	private final Hashtable<String, String> columnTypes = new Hashtable<String, String>();
	private boolean batchMode = false;
	private boolean rowSelected = true;

	public RowWriter(OperationContext context, BatchPath batchPath, Hashtable<String, String> columnNames)
	{
		this.context = context;
		this.batchPath = batchPath;
		this.columnNames = columnNames;
	}

	/**
	 * In batch mode only the batches selected at the row path are rows.
	 */
	public void setBatchMode(boolean batchMode)
	{
		this.batchMode = batchMode;
	}

	public boolean hasBatchPath()
	{
		return batchPath != null;
	}

	public BatchPath getBatchPath()
	{
		return batchPath;
	}

	/**
	 * The type given to each path written with setTypedValue.
	 */
	public Hashtable<String, String> getColumnTypes()
	{
		return columnTypes;
	}

	public void selectBatch(String path)
	{
		rowSelected = !batchMode || batchPath.toString().equals(path);
	}

	/**
	 * Rows are pushed as they are flushed, never held back.
	 */
	public boolean isDelayedFlush()
	{
		return false;
	}

	public void flush() throws QueryException
	{
		if (rowSelected)
			context.pushItem();
	}

	public void setValue(String path, String value) throws QueryException
	{
		String column = columnNames.get(path);
		if (rowSelected && column != null)
			context.getOutputItem().setAttribute(column, value);
	}

	public void setTypedValue(String path, String type, String value) throws QueryException
	{
		columnTypes.put(path, type);
		setValue(path, value);
	}
}
