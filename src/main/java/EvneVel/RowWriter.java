package EvneVel;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Writes the rows of an XML stream as items an operation pushes: a value's path names its column
 * (the columns' xPaths), a value of no column is left out, and each flush of a batch at the row
 * path pushes one row. The shortest of the paths is the row (/ is the document's root element);
 * a batch at a deeper path of them is a row of its own that carries the values of the batches
 * around it, and the batch around it then pushes no row of its own.
 */
public class RowWriter
{
	private final OperationContext context;
	private final BatchPath batchPath;
	private final Vector<String> nestedPaths = new Vector<String>();
	private final String parentPath;
	private final Hashtable<String, String> columnNames;
	private final Hashtable<String, String> columnTypes = new Hashtable<String, String>();
	private boolean batchMode = false;
	private boolean rowSelected = true;
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	private final Stack<LinkedHashMap<String, String>> outerValues = new Stack<LinkedHashMap<String, String>>();
	private final Stack<Boolean> rowWritten = new Stack<Boolean>();

	/**
	 * columnNames null keeps the values of every path; parentPath, when set, is the path whose
	 * position (1 for the first such element) each row carries.
	 */
	public RowWriter(OperationContext context, String[] paths, String parentPath, Hashtable<String, String> columnNames)
	{
		// paths must hold at least one entry; among equal lengths, the first listed is the row
		// path.
		String rowPath = paths[0];
		for (int i = 1; i < paths.length; i++)
			if (paths[i].length() < rowPath.length())
				rowPath = paths[i];
		// Example: with /a/b, /a/b/c and /a/x, /a/b is the row path and only /a/b/c is nested.
		for (int i = 0; i < paths.length; i++)
			if (paths[i].startsWith(rowPath + "/"))
				nestedPaths.add(paths[i]);
		this.context = context;
		this.batchPath = new BatchPath(rowPath.equals("/") ? "/*" : rowPath);
		this.parentPath = StringUtil.isEmpty(parentPath) ? null : parentPath;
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
		// batchPath is set by the constructor, so this returns true.
		return batchPath != null;
	}

	public BatchPath getBatchPath()
	{
		return batchPath;
	}

	public boolean isNestedBatch(String path)
	{
		for (String nested : nestedPaths)
			if (matches(nested, path))
				return true;
		return false;
	}

	public String getParentPath()
	{
		return parentPath;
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
		// A nested batch inside an open row saves a copy of the values, so its row carries the
		// outer ones.
		if (rowSelected && !rowWritten.isEmpty() && isNestedBatch(path))
			outerValues.push(new LinkedHashMap<String, String>(values));
		else
		{
			// Any other batch starts a new row and drops all state of the one before.
			rowSelected = !batchMode || matches(batchPath.toString(), path);
			values.clear();
			outerValues.clear();
			rowWritten.clear();
			if (!rowSelected)
				return;
		}
		// false: no row has been pushed from within this batch yet.
		rowWritten.push(false);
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
		if (!rowSelected || rowWritten.isEmpty())
			return;
		// A batch pushes its values only if no nested batch inside it pushed a row.
		if (!rowWritten.pop())
			writeRow(values);
		// Marks the enclosing batch so it pushes no row of its own.
		if (!rowWritten.isEmpty())
			rowWritten.set(rowWritten.size() - 1, true);
		// Drops the nested batch's values, going back to those of the batch around it.
		if (!outerValues.isEmpty())
			values = outerValues.pop();
	}

	/**
	 * Sets the row's values on the operation's output item under their columns' names and pushes it.
	 */
	protected void writeRow(Map<String, String> row) throws QueryException
	{
		for (Map.Entry<String, String> value : row.entrySet())
			context.getOutputItem().setAttribute(columnNames == null ? value.getKey() : columnNames.get(value.getKey()), value.getValue());
		context.pushItem();
	}

	/**
	 * Leaves out the values of the elements that hold the nested rows.
	 */
	public void setValue(String path, String value) throws QueryException
	{
		for (String nested : nestedPaths)
			if (nested.startsWith(path + "/"))
				return;
		if (rowSelected && (columnNames == null || columnNames.containsKey(path)))
			values.put(path, value);
	}

	public void setTypedValue(String path, String type, String value) throws QueryException
	{
		// The type is recorded even when setValue then drops the value.
		columnTypes.put(path, type);
		setValue(path, value);
	}

	private static boolean matches(String pattern, String path)
	{
		return Pattern.matches(Pattern.quote(pattern).replace("*", "\\E[^/]*\\Q"), path);
	}
}
