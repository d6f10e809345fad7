/*
 * Finds the repeating elements, or tables, of an XML document and pushes one output item per
 * table, named "*" with the element path in repeatelement. execute reads the row limit and data
 * model, installs a JsonStreamWriter with this object as its row listener, and parses the first
 * uri input. During parsing the parser calls recordRow, which gathers distinct repeatelement paths
 * into identifiedTables until the row limit is passed. Afterwards execute emits the collected
 * paths, keeping only the outermost ones for the DOCUMENT model.
 */
package EvneVel;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Scans an XML document and outputs one item per identified table.
 */
public class XmlTableScanner extends XmlReaderBase implements ScriptOperation, RowListener
{
  /**
   * Row limit for the scan; zero or less means every row is examined.
   */
  int rowScanDepth = 0;
  // 0 = DOCUMENT, 1 = FLATTENEDDOCUMENTS, 2 = RELATIONAL
  int dataModel = 0;
  ArrayList<String> identifiedTables = new ArrayList<String>();
  int elementCount = 0;

    /**
     * Returns the label for the element.
     */
    @Override
    public String getLabel() { return ""; }

  @Override
  public void execute(OperationContext context) throws QueryException
  {
    String scanDepth = context.getInput("RowScanDepth");
    // Defaults to 100 rows when the input does not give a usable number.
    rowScanDepth = StringUtil.toInt(scanDepth, 100);

    // Matching is case-insensitive and an empty input means DOCUMENT; any other name fails with an
    // error.
    String dataModelStr = StringUtil.defaultIfEmpty(context.getInput("DataModel"), "DOCUMENT").toUpperCase();
    if (dataModelStr.equals("DOCUMENT"))
    {
        dataModel = 0;
    }
    else if (dataModelStr.equals("FLATTENEDDOCUMENTS"))
    {
        dataModel = 1;
    }
    else if (dataModelStr.equals("RELATIONAL"))
    {
        dataModel = 2;
    }
    else
    {
        throw ErrorFactory.create(new ErrorInfo(ErrorCategory.METADATA, 327683, "Invalid DataModel specified: " + dataModelStr));
    }
    
    // Table identification options come from tableidentificationoptions, with an empty string
    // passed when the input is unset.
    parser = new JsonStreamWriter(context);
    parser.setListener(this);
    ((JsonStreamWriter)parser).parseFlags(StringUtil.defaultIfEmpty(context.getInput("tableidentificationoptions"), ""));

    Hashtable params = new Hashtable();
    if (!StringUtil.isNullOrEmpty(context.getInput("resultcodexpath")))
    {
      params.put(context.getInput("resultcodexpath"), "resultcodexpath");
    }
    if (!StringUtil.isNullOrEmpty(context.getInput("resultsuccesscode")))
    {
      params.put(context.getInput("resultsuccesscode"), "resultsuccesscode");
    }
    if (!StringUtil.isNullOrEmpty(context.getInput("errormsgxpath")))
    {
      params.put(context.getInput("errormsgxpath"), "errormsgxpath");
    }

    parser.setRootPath("");

    String sourceUri = context.getInputAt("uri", 0);
    parse(context, sourceUri);

    // error is set during parse and is rethrown here before any item is pushed.
    if (error != null)
      throw error;

    // When no table was identified, fall back to the document root,
    // but only if the document was well formed.
    if (identifiedTables.size() == 0)
    {
        // Make sure the root was closed properly.  We shouldn't add "/" to the list of tables
        // if the document is invalid.
        if (!((JsonStreamWriter)parser).isRootClosed())
        {
            throw ErrorFactory.create(new ErrorInfo(ErrorCategory.METADATA, 327685, "Unexpected state reached while parsing XML document."));
        }

        identifiedTables.add("/");
    }

    if (dataModel == 0)
    {
        // Remove the inner tables (reduce unnecessary tables)
        String[] tableNames = StringUtil.sortStrings((String[])identifiedTables.toArray(new String[0]));

        // After sorting, a parent path such as /a comes before /a/b, so the first name is pushed
        // directly and any later path equal to or below an already pushed path is skipped.
        // Example: /c, /a/b, /a sorts to /a, /a/b, /c and yields items for /a and /c.
        if (tableNames.length > 0)
        {
            ArrayList<String> addTableNames = new ArrayList<String>();
            addTableNames.add(tableNames[0]);

            // Add the root table.
            ScriptItem rootElement = context.getOutputItem();
            rootElement.setName("*");
            rootElement.setAttribute("repeatelement", tableNames[0]);
            context.pushItem();

            for (String tableName : tableNames)
            {
                boolean addTable = true;

                for (String addedName : addTableNames)
                {
                    if (tableName.equals(addedName) || tableName.startsWith(addedName + "/"))
                    {
                        addTable = false;
                        break;
                    }
                }

                if (addTable)
                {
                    ScriptItem element = context.getOutputItem();
                    element.setName("*");
                    element.setAttribute("repeatelement", tableName);
                    context.pushItem();

                    addTableNames.add(tableName);
                }
            }
        }
    }
    else
    {
        // RELATIONAL and FLATTENEDDOCUMENTS keep every identified path, in the order the parser
        // reported them.
        for (int i = 0; i < identifiedTables.size(); i++)
        {
            ScriptItem element = context.getOutputItem();
            element.setName("*");
            element.setAttribute("repeatelement", identifiedTables.get(i));
            context.pushItem();
        }
    }
  }

  @Override
  public void recordRow(OperationContext context) throws QueryException
  {
    // Counts every reported row, including repeats of tables already known.
    elementCount++;

    // With the default limit of 100, the 101st call stops the parser and records nothing.
    if (rowScanDepth > 0 && elementCount > rowScanDepth)
    {
        stop();

        return;
    }

    ScriptItem element = context.getOutputItem();
    // The current output item's repeatelement names the table this row belongs to; paths already
    // listed are ignored.
    String objectName = element.getAttribute("repeatelement");
    if (!identifiedTables.contains(objectName))
    {
      identifiedTables.add(objectName);

      // More than 100000 distinct paths stops parsing and fails with an error asking to check the
      // path and DataModel.
      if (identifiedTables.size() > 100000)
      {
          stop();

          throw ErrorFactory.create(new ErrorInfo(ErrorCategory.METADATA, "Too many tables have been identified.  Please ensure your path and DataModel are set correctly based on the file structure."));
      }
    }
  }
}
