package EvneVel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The operation xmlproviderGet: reads the rows of a table from its XML document as a stream and
 * pushes one item a row element, its values named as sys_tablecolumns names the columns.
 */
public class XmlGetOperation implements ScriptOperation
{
	public void execute(OperationContext context) throws QueryException
	{
		ServiceConnection connection = (ServiceConnection) context;
		String tableName = context.getInput("TableName");
		String xpath = context.getInput("XPath");
		// An XPath of the call's own, not the connection's, takes precedence over the table's
		boolean ownXPath = !StringUtil.isEmpty(xpath) && !xpath.equals(new ProcessingContext(connection).getProperty("XPath"));
		String parentPath = context.getInput("ParentTablePath");
		if (!ownXPath && !StringUtil.isEmpty(tableName))
		{
			Table table = ConfigParser.findTable(new ImportContext(connection), tableName, false);
			// The precedence differs: the table's xpath wins over the input, while an input
			// ParentTablePath wins over the table's.
			xpath = StringUtil.defaultIfEmpty(table.getAttribute("xpath"), xpath);
			parentPath = StringUtil.defaultIfEmpty(parentPath, table.getAttribute("parenttablepath"));
		}

		// The shortest path is the row; in the models other than Document deeper ones are rows within it
		String rowPath = null;
		Vector<String> paths = new Vector<String>();
		for (String path : StringUtil.split(xpath, true, ";"))
			if (!StringUtil.isEmpty(path))
				paths.add(XPathUtil.normalize(path, true));
		// Ties keep the first path, so "/a/b;/a" makes /a the row.
		for (int i = 0; i < paths.size(); i++)
			if (rowPath == null || paths.get(i).length() < rowPath.length())
				rowPath = paths.get(i);
		if (rowPath == null)
			throw ErrorFactory.create(new ErrorInfo(ErrorCategory.METADATA, "Unable to identify table.  Ensure that the table name and XPath are set correctly."));
		// An empty DataModel counts as Document, which keeps only the row path.
		if (StringUtil.defaultIfEmpty(context.getInput("DataModel"), "DOCUMENT").equalsIgnoreCase("DOCUMENT"))
			paths.retainAll(java.util.Collections.singleton(rowPath));

		FeedItem item = new FeedItem();
		if (!StringUtil.isEmpty(tableName))
			item.setAttribute("TableName", tableName);
		// XPath is set only when it is the call's own, so the column lookup below sees the same
		// choice.
		if (ownXPath)
			item.setAttribute("XPath", xpath);
		// The columns the calling script declares with their xPath, else those sys_tablecolumns finds
		Hashtable<String, String> columnNames = new Hashtable<String, String>();
		ScriptMetadata script = connection.getContext().script;
		// The i-th script attribute names the i-th column. A later attribute with the same xPath
		// replaces an earlier one.
		for (int i = 0; script != null && i < script.attrs.size(); i++)
			if (script.attrs.get(i).attr("other:xPath") != null)
				columnNames.put(script.attrs.get(i).attr("other:xPath"), script.getColumnNames()[i]);
		// sys_tablecolumns is consulted only when the script declares no xPath columns.
		if (columnNames.isEmpty())
			for (AttributeRow column : connection.getContext().collect("xmlproviderSysTableColumns", item))
				if (column.getValueCount("other:xPath", false) > 0)
					columnNames.put(column.getFirstValue("other:xPath", false), column.getFirstValue("ColumnName", false));

		AggregatingXmlStream stream = new AggregatingXmlStream(new QueryContext(new RowWriter(context, paths.toArray(new String[0]), parentPath, columnNames), StringUtil.toBoolean(context.getInput("PushAttributes"), true)));
		stream.setIndexLimit(StringUtil.toInt(context.getInput("FlattenArrays"), 0));
		String uri = context.getInput("URI");
		if (StringUtil.isEmpty(uri))
			throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, "The URI of the XML document must be specified."));
		try (InputStream in = Protocol.open(uri, XmlReaderBase.connectionOptions(context)))
		{
			stream.parse(in, uri);
		}
		catch (IOException ex)
		{
			throw ErrorFactory.wrap(ex, new ErrorInfo(ErrorCategory.DATA_SOURCE, "The XML document " + uri + " could not be read: " + StringUtil.describe(ex)));
		}
		// finish runs after the stream has been closed, and only when parse returned. Exceptions
		// other than IOException pass unwrapped.
		stream.finish();
	}
}
