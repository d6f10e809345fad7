/*
 * Emits one metadata row per table found in an XML source, filling each row with output.put calls
 * and closing it with output.commitRow. In backwards-compatibility mode process emits one table
 * for the first resolved URI; otherwise discoverFromUris tries URIs with buildTables, which names
 * the tables from XPaths according to XMLFormat and DataModel. Every table emitted passes through
 * list, which records its name and attaches any matching .rsd script. emitScriptTables then adds
 * rows for Location scripts whose names are not yet taken, so it has to run last.
 */
package EvneVel;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class XmlTableMetadata extends XmlMetadataBase implements RowProcessor {
    /**
     * Set only outside backwards-compatibility mode, and read only by the XMLTABLE and fallback
     * branches of buildTables.
     */
    boolean pushErrorsInResultSet = false;
    String baseCatalogName;
    String baseSchemaName;
    /**
     * Names of tables already emitted; emitScriptTables compares against them ignoring case.
     */
    ArrayList<String> listed = new ArrayList<String>();

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void process(ProcessingContext conn)
                 throws QueryException {

    	initialize(conn);

        baseCatalogName = settings.getCatalog();
        baseSchemaName = settings.getSchema();

        // Returning here emits no rows at all, script tables included.
        if (ConfigParser.shouldProcess(output) == false)
        {
            return;
        }

    	if (StringUtil.toBoolean(params.getValue("BackwardsCompatibilityMode"), false)) // Backwards Compatibility mode
    	{
        
        	String uri; 
        
    		// Only the first resolved URI is used; when none resolves, the row carries a null
    		// other:uri.
    		String[] uris = UriResolver.resolve(params.getValueAt("URI", 0), output, params, true);

    		if (uris != null)
    			uri = uris[0];
    		else 
    			uri = null;

    		emitSingleTable(conn, uri);

    	}
    	else 
    	{
			pushErrorsInResultSet = shouldPushErrors(output, params);
	    	discoverFromUris(conn);
    	}
    	emitScriptTables();
    }

    /**
     * One row for each table script (.rsd) of the Location folder whose name the document's
     * tables do not take (those name it in their own row), naming the script in other:script.
     */
    private void emitScriptTables() throws QueryException {
    	String location = settings.getProperty("Location");
    	File[] files = StringUtil.isEmpty(location) ? null : new File(location).listFiles();
    	// File.listFiles returns null when Location is not a readable directory, which this loop
    	// guard treats as having no files.
    	for (int i = 0; files != null && i < files.length; i++) {
    		String name = FileNameUtil.getBaseName(files[i].getName());
    		// A script gets a row only when it is a file with an rsd extension whose base name,
    		// ignoring case, was not emitted already; Orders.rsd is skipped after a table orders.
    		if (files[i].isFile() && FileNameUtil.getExtension(files[i].getName()).equalsIgnoreCase("rsd") && listed.stream().noneMatch(name::equalsIgnoreCase)) {
    			output.put("tablename", name);
    			output.put("other:script", files[i].getName());
    			setDefaultAttributes();
    			output.commitRow();
    		}
    	}
    }

    /**
     * Notes the table as listed; where a Location .rsd bears its name, the row names that script,
     * since SELECT reads the table through it.
     */
    private void list(String name) throws QueryException {
    	// Must run between a row's puts and its commitRow so that other:script lands in that row.
    	listed.add(name);
    	String location = settings.getProperty("Location");
    	File[] files = StringUtil.isEmpty(location) ? null : new File(location).listFiles();
    	for (int i = 0; files != null && i < files.length; i++)
    		if (files[i].isFile() && files[i].getName().equalsIgnoreCase(name + ".rsd"))
    			output.put("other:script", files[i].getName());
    }

	public void discoverFromUris(ProcessingContext conn) throws QueryException {

		// Without an explicit discovery URI, each entry of uris is tried in order as the uri
		// parameter; the first buildTables that completes ends the search, and each failure is
		// logged at level 3 and remembered.
		if (StringUtil.isEmpty(params.getValue("metadatadiscoveryuri")))
		{
			EventLog el = ConfigParser.getLog(output);
			Exception ex = null;
			for (String uri : uris)
			{
				params.setValue("uri", uri);
				try
				{
					buildTables(conn);
					return;
				}
				catch (Exception e)
				{
					ex = e;
					if (el != null)
					{
						el.log(3, LogCategories.PROVIDER.named("XMLValidation"), uri + " is not a valid XML resource.");
						el.logError(3, LogCategories.PROVIDER.named("XMLValidation"), e);
					}
				}
			}
			
			// When every URI fails, the last exception is wrapped; when there are no URIs at all a
			// plain error is raised; both are marked not reportable.
			if (ex != null)
				throw Errors.wrap(ex, new ErrorDetail(ErrorKind.METADATA, "Unable to find any valid XML resource for supplied URI: " + StringUtil.errorMessage(ex))).setReportable(false);
			else
				throw Errors.create(new ErrorDetail(ErrorKind.METADATA, "Unable to find any valid XML resource for supplied URI.")).setReportable(false);
		}
		else 
		{
			// An explicit discovery URI is used alone, and its errors propagate unwrapped.
			params.setValue("uri", params.getValue("metadatadiscoveryuri"));
			buildTables(conn);
		}
	}

    public void emitSingleTable(ProcessingContext conn, String uri) throws QueryException 
	{
    	// TableName takes precedence; otherwise a row named XMLData needs both the uri and xpath
    	// parameters, and with neither no row is emitted.
    	if (!StringUtil.isEmpty(settings.getProperty("TableName")))
    	{
    		output.put("tablename", settings.getProperty("TableName"));
    		list(settings.getProperty("TableName"));
    		output.put("other:uri", uri);
    		setDefaultAttributes();
    		output.commitRow();
    	}
    	else if (!StringUtil.isEmpty(params.getValue("uri")) && !StringUtil.isEmpty(params.getValue("xpath")))
    	{
	        output.put("tablename", "XMLData");
	        list("XMLData");
	        output.put("other:uri", uri);
			setDefaultAttributes();
	        output.commitRow();
    	}
    }

    public void buildTables(ProcessingContext conn) throws QueryException {
        // With no uri parameter no rows are emitted.
        if (StringUtil.isEmpty(params.getValueAt("uri", 0)))
        {
            return;
        }
        
        String metainfoSrv = params.getValueAt("uri", 0);
        String defSource = defaultTableName(params, null);

        // XMLTABLE format yields a single row that describes the rows, column-name and
        // column-value paths taken from the xpath list.
        if ((StringUtil.defaultIfEmpty(settings.getProperty("XMLFormat"), "XML")).toUpperCase().equals("XMLTABLE")) 
        {
            if (StringUtil.isEmpty(params.getValue("XPath")))
            {
            	throw Errors.create(new ErrorDetail(ErrorKind.METADATA, 327683, "An XPath value must be specified when using the " + settings.getProperty("XMLFormat").toUpperCase() + " XMLFormat."));
            }

            output.put("BaseCatalogName", baseCatalogName);
            output.put("BaseSchemaName", baseSchemaName);
            
            ArrayList<String> xpaths = parseXpathList(params.getValue("xpath"));
            // Paths labelled name:, value: or row: fill columnnamepath, columnvaluepath or
            // rowspath with the text after the label, and unlabelled paths fill rowspath; a later
            // path of the same kind overwrites an earlier one, so row:/a followed by /b leaves the
            // second path in rowspath.
            for (String path : xpaths) {
            	if (path.startsWith("name:"))
            		output.put("columnnamepath", path.substring(5));
            	else if (path.startsWith("value:"))
            		output.put("columnvaluepath", path.substring(6));
            	else if (path.startsWith("row:"))
            		output.put("rowspath", path.substring(4));
            	else 
            		output.put("rowspath", path);
            }

            output.put("xmlformat", (settings.getProperty("XMLFormat"))
                                .toUpperCase());
            
            output.put("tablename", defSource);
            list(defSource);
            
            output.put("TableType", "TABLE");
            if (pushErrorsInResultSet)
            	output.put("other:pusherrorsinresultset", "TRUE");

            output.put("IsInsertable", "false");
            output.put("IsUpdateable", "false");
            output.put("IsDeletable", "false");
            
            output.commitRow();
        }
        else 
        {
            ArrayList<String> xpaths = new ArrayList<String>();
	        boolean bNodePerTable = StringUtil.defaultIfEmpty(settings.getProperty("DataModel"), defaultDataModel).toUpperCase().equals(
	                relationalDataModel);
            String pathSeparator = StringUtil.defaultIfEmpty(settings.getProperty("PathSeparator"), "_");
            StringBuilder xpathAnd = new StringBuilder();
	        XmlTableScanner scanner = new XmlTableScanner();
	        // Without an XPath setting the scanner supplies the repeating elements; with one, the
	        // scanner still runs, with a NoOpListener, and the paths come from the xpath
	        // parameter.
	        if (StringUtil.isEmpty(settings.getProperty("XPath")))
	        {
	            ScanItem[] actual = output.runProcessor(scanner, 
	                    params, (ScanItem)null);
	            for (int i = 0; i < actual.length; i++)
	                xpaths.add((actual[i]).getAttribute("repeatelement"));
	        }
	        else
	        {
	            output.runProcessor(scanner, 
	                    params, new NoOpListener());
	
	            xpaths = parseXpathList(params.getValue("xpath"));	            
	        }
	
	        String[] xpathsArr = xpaths.toArray(new String[0]);
	        String[] trimmedPaths = StringUtil.trimAll(xpathsArr);
	        // All trimmed paths are joined by separator; the named-table and fallback branches use
	        // the result as other:xpath.
	        for (String xpath : trimmedPaths) {
	        	if (xpathAnd.length() > 0)
	                xpathAnd.append(separator);
	            xpathAnd.append(xpath);
	        }
	            
        	Hashtable<String, String> pathToTableName = null;
	        Hashtable<String, String> tableNameToPath = null;
	        
	        applyDataModel(xpaths, settings.getProperty(
	                "DataModel"));
	        String sTableName = settings.getProperty("TableName");
	
	        // Non-relational with TableName set: one row covers every path.
	        if (!bNodePerTable && (!StringUtil.isEmpty(sTableName))) {
	            output.put("tablename", sTableName);
	            list(sTableName);
	            output.put("other:metadatadiscoveryuri", metainfoSrv);
	
	            if (xpathAnd.length() > 0)
	                output.put("other:xpath", xpathAnd.toString());
	
				setDefaultAttributes();
	
	            output.commitRow();
	        }
	        else if (bNodePerTable) {
	            pathToTableName = new Hashtable<String, String>();
	            tableNameToPath = new Hashtable<String, String>();
	
	            int i = 0;
	            // Every path gets its own table name; pathToTableName acts as the set of names
	            // taken or found clashing, and tableNameToPath maps each final name to its path.
	            while (i < xpaths.size()) {
	                String xpath = xpaths.get(i);
	                String[] paths = StringUtil.split(xpath, true,
	                        "/"); 
	                int start = 0;
	                String tableName = defSource;
	                // A path's table name is its last segment, falling back to defSource for an
	                // empty path or the root; a trailing wildcard uses the segment before it.
	                if (paths.length > 0)
	                {
	                    start = paths.length - 1;
	                    tableName = paths[start];
	                }
	
	                if (tableName.equals(XPathUtil.WILDCARD))
	                {
	                    tableName = start > 0 ? paths[--start] : "";
	                }
	                if (tableName.isEmpty())
	                    tableName = defSource;
	
	                // prefix clashing table names with parent element names until they are unique
	                while ((pathToTableName.containsKey(tableName)) && (start > 0)) {
	                    // On a clash both tables take parent segments: with the default separator
	                    // _, /a/x/item then /b/y/item renames the first to x_item and gives the
	                    // second y_item, while item stays marked, so a third item path is prefixed
	                    // too.
	                    pathToTableName.put(tableName, "");
	                    String currentXpath;
	                    if (tableNameToPath.containsKey(tableName)) {
	                        currentXpath = (String) tableNameToPath.get(tableName);
	                        // The same path met twice keeps its name.
	                        if (currentXpath.equals(xpath))
	                            break;
	                            
	                        String[] currentPaths = StringUtil.split(currentXpath, true, "/");
	                        int currentStart = currentPaths.length - 1;
	                        String currentTableName = tableName;
	                        
	                        if (currentStart >= 0 && currentPaths[currentStart].equals(XPathUtil.WILDCARD))
	                        {
	                        	currentStart--;
	                        	currentTableName = currentPaths[currentStart];
	                        }
	
	                        // The earlier table's name grows until it is longer than the clashing
	                        // name or runs out of parents.
	                        while ((currentTableName.length() <= tableName.length())
	                                && (currentStart > 0)) {
	                            currentStart--;
	                            currentTableName = currentPaths[currentStart] + pathSeparator + currentTableName;
	                        }
	                        tableNameToPath.remove(tableName);
	                        tableNameToPath.put(currentTableName, currentXpath);
	                        pathToTableName.put(currentTableName, "");
	                    }
	                    
	                    start--;
	                    tableName = paths[start] + pathSeparator + tableName;
	                }
	
	                // With no parents left and the name still taken, the lowest free number from 2
	                // is appended, so item becomes item2.
	                if ((start == 0) && (tableNameToPath.containsKey(tableName))) {
	                    int num = 2;
	                    while (tableNameToPath.containsKey(tableName + num)) {
	                        num++;
	                    }
	                    tableName = tableName + num;
	                }
	                pathToTableName.put(tableName, "");
	                tableNameToPath.put(tableName, xpath);
	                i++;
	            }
	
	            pathToTableName.clear();
	
	
	            // Inverse map from path to final table name, used to name each table's parent.
	            Hashtable<String, String> pathToTblName = new Hashtable<String, String>();
	
	            Enumeration<?> keysEnum = tableNameToPath.keys();
	            while (keysEnum.hasMoreElements()) {
	                String tblName = (String) keysEnum.nextElement();
	                String xPath = (String) tableNameToPath.get(tblName);
	                pathToTblName.put(xPath, tblName);
	            }
	
	
	            // Hashtable key order is unspecified, so rows do not follow path order.
	            Enumeration<?> keys = tableNameToPath.keys();
	            while (keys.hasMoreElements()) {
	                String sTableNameFromHashTable = (String) keys.nextElement();
	
	                String pathForTable = (String) tableNameToPath
	                        .get(sTableNameFromHashTable);
	
	                xpathAnd = new StringBuilder();
	                String parentPath = "";
	
	                for (String path : xpaths) {
	                    
	                    if (!path.equals(pathForTable)) 
	                    {
		                    if (path.startsWith(pathForTable + "/"))
		                    {
		                        if (xpathAnd.length() > 0)
		                            xpathAnd.append(separator);
		
		                        if (path.endsWith("/" + XPathUtil.WILDCARD))
	                        		xpathAnd.append(path.substring(0, path.length() - 2));
		                        else
	                        		xpathAnd.append(path);
		                    }
		                    else if (pathForTable.startsWith(path + "/") && path.length() > parentPath.length())
	                    	{
		                    	parentPath = path;
	                    	}
	                    }
	                } 
	                
	                output.put("tablename", sTableNameFromHashTable);
	                list(sTableNameFromHashTable);
	                
	                output.put("other:metadatadiscoveryuri", metainfoSrv);	                
	                output.put("other:xpath", pathForTable);

	                output.put("other:excludepaths", xpathAnd.toString());

		            // parenttablename is written only when a parent path was found, while
		            // parenttablepath is always written and stays empty for a top-level table.
		            if (pathToTblName.containsKey(parentPath))
		                output.put("other:parenttablename", (String) pathToTblName.get(parentPath));	
		                
	                output.put("other:parenttablepath", parentPath);	                
	                
	    			setDefaultAttributes();

	                output.commitRow();
	            }
	        }
	        else {
	            String xpath= "";
	            String tblName = defSource;
	            // Otherwise there is one row: the first path is replaced by any later path it
	            // starts with, so /a/b/c followed by /a/b picks /a/b and names the table b.
	            for (String path : xpaths) {
		            if (xpath.length() == 0) 
		            	xpath = path;
		            else if (xpath.startsWith(path))
		            	xpath = path;
	            } 
	
	            if (!StringUtil.isEmpty(xpath)) {
	                int index = xpath.lastIndexOf('/');
	                tblName = xpath.substring(index + 1);
	                
	            	if (StringUtil.isEmpty(tblName))
	            		tblName = defSource;
	                else if (tblName.equals(XPathUtil.WILDCARD))
	                {
		                String parentPath = xpath.substring(0, index);
		                int index2 = parentPath.lastIndexOf('/');
		
		                if (index2 > 0 || parentPath.length() > 1)
		                    tblName = parentPath.substring(index2 + 1);
		                else 
		                	tblName = defSource;
	                }
	            }
	
	            output.put("tablename", tblName);
	            list(tblName);
	            output.put("other:metadatadiscoveryuri", metainfoSrv);
	            
	            if (pushErrorsInResultSet)
	            	output.put("other:pusherrorsinresultset", "TRUE");
	
	            if (xpathAnd.length() > 0) {
	                output.put("other:xpath", xpathAnd.toString());
	            }
	
				setDefaultAttributes();

	            output.commitRow();
	        }                       
        }
    }

	/**
	 * Splits on separator, normalizes each path and drops duplicates, keeping the order in which
	 * paths are first seen.
	 */
	private ArrayList<String> parseXpathList(String xpaths) {
		String[] xplist = StringUtil.split(xpaths, true, separator);

		ArrayList<String> xpaths2 = new ArrayList<String>();
		for(String xpath : xplist) 
		{
			if ((StringUtil.defaultIfEmpty(settings.getProperty("XMLFormat"), "XML")).toUpperCase().equals("XMLTABLE"))
			{
				String newpath;
				int index2 = xpath.indexOf(":/"); // keep a leading prefix such as name: or row:
				// A label counts only when :/ appears after the first character; the text up to
				// the colon is kept and only the rest is normalized.
				if (index2 > 0)
					newpath = xpath.substring(0, index2 + 1)
							+ XPathUtil.normalize(xpath.substring(index2 + 1), true);
				else
					newpath = XPathUtil.normalize(xpath, true);
				
				if (!xpaths2.contains(newpath))
					xpaths2.add(newpath);
			}
			else 
			{
				String newpath = XPathUtil.normalize(xpath, true);
				if (!xpaths2.contains(newpath))
					xpaths2.add(newpath);

			}
		}
		return xpaths2;
	}

	/**
	 * Columns shared by every row that calls this; it must run before commitRow.
	 */
	private void setDefaultAttributes() throws QueryException {
		output.put("BaseCatalogName", baseCatalogName);
		output.put("BaseSchemaName", baseSchemaName);
		output.put("TableType", "TABLE");
		output.put("IsInsertable", "false");
		output.put("IsUpdateable", "false");
		output.put("IsDeletable", "false");		
	}

}
