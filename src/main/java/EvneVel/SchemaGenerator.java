/*
 * Builds a script schema document for an XML source. execute picks one of two builders by
 * BackwardsCompatibilityMode. Each builder validates connection properties and imports metadata,
 * passing this as the SchemaInput whose addInput collects column property bags. It then turns
 * those bags into ColumnDefs and records a width per attribute key. Finally it appends the header,
 * one attr line per column, settings and per-method scripts to the shared buffer. The text goes to
 * the stream set up by openOutput, or to the FileData output when that stream is null.
 * recordWidths must run before writeHeader, because attribute looks up and pads to each key's
 * recorded width.
 */
package EvneVel;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SchemaGenerator extends AbstractSchemaWriter
implements SchemaInput, NamedOperation
{
    private static final String[] columnNames;
    /**
     * Property bags gathered by addInput; fetchColumns turns them into ColumnDefs.
     */
    private ArrayList<PropertyBag> columns;
    /**
     * The widest escaped length seen per attribute key. Every key passed to attribute must be
     * recorded here first, since attribute unboxes the stored value.
     */
    private HashMap<String, Integer> columnWidths;
    /**
     * Holds the whole generated document across the build methods; nothing in this class clears it
     * between executions.
     */
    private StringBuilder buffer;
    /**
     * Set by openOutput and closed in execute's finally block; when it is null, writeResult sends
     * the text to FileData instead.
     */
    private OutputStream outputStream;
    /**
     * Set in execute before either builder runs. writeColumn and recordWidths read it to choose
     * which column property supplies the xPath value.
     */
    private boolean backwardsCompatible;
	/**
	 * Written into every api:call that writeMethods emits.
	 */
	protected String operationName;
    
    static
    {
        columnNames = new String[] 
        		{ "ColumnName", "DataTypeName", "References", "other:xPath", "other:valueFormat" };
    }
    
	public SchemaGenerator()
	{
		columns           = new ArrayList<PropertyBag>();
		columnWidths      = new HashMap<String, Integer>();
		buffer            = new StringBuilder();
		this.operationName = "xmlproviderGet";
	}
	
	@Override
	public void execute( ExecContext context ) throws ScriptException
	{
		prepare(context);
		logger.logOperation("createschema", "CreateSchema");

		// Falls back to false, which selects buildSchemaWithOptions.
		backwardsCompatible = StringUtil.toBoolean(properties.get("BackwardsCompatibilityMode"), false);

        try
        {
        	if (backwardsCompatible)
        		buildBasicSchema(context);
        	else
        		buildSchemaWithOptions(context);
        }
        finally
        {
        	// The stream is closed even when a builder throws. Close failures are swallowed so
        	// they cannot replace the builder's own result or exception.
        	if (outputStream != null)
        	{
        		try {
        			outputStream.close();
        		} catch (Exception e) {
        			// ignore
        		}
        	}
        }
	}

	/**
	 * Legacy layout: the URI and RepeatElement settings follow the header directly, and column
	 * names are not sanitized.
	 */
	public void buildBasicSchema( ExecContext context ) throws ScriptException
	{
        // Passing false makes validateConnection require xpath as well as uri.
        validateConnection( properties, false );
		String method      = StringUtil.valueOrDefault(properties.get("Method"), "GET").toUpperCase();
		String data        = properties.get("Data");
		String contentType = properties.get("ContentType");
		String tableName   = properties.get("TableName");
		boolean writeToFile = StringUtil.toBoolean(properties.get("WriteToFile"), true);
        // The location is the directory that openOutput combines with the file name.
        String fileName    = logger.getLocation();
        
        // Fails before any metadata is imported when a file is to be written but no Location is
        // set.
        checkDiskIo(writeToFile, fileName);
        
        // Set before importMetadata, which receives these same properties.
        properties.set("table", tableName);
        
		context.importMetadata( new XmlMetadataImporter(), properties, this );
        
        // fetchColumns throws when no columns were found, so later steps always see at least one.
        ColumnDef[] cols = fetchColumns(tableName);
        recordWidths(cols);

        // With escapeKey false, the header keeps raw column names and emits no key or References
        // attributes.
        writeHeader(cols, tableName, false);
		buffer.append( "  <api:set attr=\"uri\" value=\"" ).append( formatUris(properties.get("URI"))).append("\" />\n\n");
		buffer.append( "  <!-- Column XPaths are relative to a RepeatElement that splits the XML into rows. -->\n" );
		buffer.append( "  <api:set attr=\"RepeatElement\" value=\"" )
		      .append( escapeRegex(properties.get("XPath")) ).append("\" />\n\n");
		writeMethods( method, data, contentType );
        buffer.append( "</api:script>" );
        // The output is opened only after the buffer is complete, so a failure in an earlier step
        // leaves no file opened.
        openOutput( tableName, writeToFile, fileName );
        writeResult (context, tableName);
	}

	public void buildSchemaWithOptions( ExecContext context ) throws ScriptException
	{
        // Passing true skips the xpath check, so only uri is required here.
        validateConnection( properties, true );
		String method      = StringUtil.valueOrDefault(properties.get("Method"), "GET").toUpperCase();
		String data        = properties.get("Data");
		String contentType = properties.get("ContentType");
		String tableName   = properties.get("TableName");
		boolean writeToFile = StringUtil.toBoolean(properties.get("WriteToFile"), true);
        String fileName    = logger.getLocation();
        
        checkDiskIo(writeToFile, fileName);
        
        properties.set("table", tableName);
        
        ArrayList<String> options = new ArrayList<String>();
        // Upper-casing makes option matching case-insensitive, and an unset property is split as
        // an empty string.
        String[] parts = StringUtil.split(StringUtil.valueOrDefault(properties.get("generateschemaoptions"), "").toUpperCase(), ",");
        for (int i = 0; i < parts.length; i++)
        	options.add(parts[i]);
        
        // Set before importMetadata so the import sees it.
        if (options.contains("XPATHOUTPUTPREFIX"))
        	properties.set("xpathoutputprefix", "true");
        
		context.importMetadata( new XmlMetadataImporter(), properties, this );

        ColumnDef[] cols = fetchColumns(tableName);
        recordWidths(cols);
        
        String xpath = null;
        String parentTablePath = null;
        
        // A missing or unreadable table config is ignored. xpath and parentTablePath then stay
        // null, and the connection's XPath is used below.
        try
        {
        	ParsedConfig config = ConfigParser.loadTableConfig(context, tableName, false);
        	xpath           = config.get("xpath");
        	parentTablePath = config.get("parenttablepath");
        }
        catch (Exception e)
        {
        	// ignore
        }
        
        writeHeader            (cols, tableName, true);
        
        // XMLTABLE emits the XMLFormat setting as given; any other format, including the default
        // XML, emits DataModel instead.
        String xmlFormat = StringUtil.valueOrDefault(properties.get("XMLFormat"), "XML").toUpperCase();
        if (xmlFormat.equals("XMLTABLE"))
			buffer.append("  <api:set attr=\"XMLFormat\" value=\"")
			      .append(properties.get("XMLFormat")).append("\" />\n");
        else
			buffer.append("  <api:set attr=\"DataModel\" value=\"")
			      .append(properties.get("DataModel")).append("\" />\n");
		
        // An unset PushAttributes is written as false, and the value is always lower-cased.
        buffer.append("  <api:set attr=\"PushAttributes\" value=\"")
        .append(StringUtil.valueOrDefault(properties.get("PushAttributes"), "false").toLowerCase()).append("\" />\n");
        
        // The OMITURI option drops the URI setting entirely.
        if (!options.contains("OMITURI"))
        	buffer.append("  <api:set attr=\"URI\" value=\"")
        	      .append( formatUris(properties.get("URI"))).append("\" />\n");
		
        buffer.append("\n");
		
		// The table's configured XPath wins over the connection property and is XML-encoded.
		if (!StringUtil.isNullOrEmpty(xpath))
		{
			buffer.append( "  <api:set attr=\"XPath\" value=\"")
			      .append(StringUtil.encodeXml(xpath)).append("\" />\n");
		}
		else
		{
			buffer.append( "  <api:set attr=\"XPath\" value=\"")
			      .append(StringUtil.encodeXml(properties.get("XPath"))).append("\" />\n");
		}

		// ParentTablePath is emitted only when the table config supplied one.
		if (!StringUtil.isNullOrEmpty(parentTablePath))
			buffer.append( "  <api:set attr=\"ParentTablePath\" value=\"")
			      .append(escapeRegex(parentTablePath)).append("\" />\n");

		buffer.append("\n");

		writeMethods( method, data, contentType );
        buffer.append( "</api:script>" );
        openOutput( tableName, writeToFile, fileName );
        writeResult (context, tableName);
	}
	
	/**
	 * When escapeKey is true, column names are sanitized and key and References attributes are
	 * added; buildSchemaWithOptions passes true.
	 */
	private void writeHeader( ColumnDef[] cols, String tableName, boolean escapeKey )
	{
		buffer.append( "<api:script " ).append( "xmlns:api=\"http://script-ns.example/ns?v1\" " )
		      .append( "xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n\n" );
		buffer.append( "  <!-- See Column Definitions to specify column behavior and use XPaths " )
		      .append("to extract column values from XML. -->\n" );
		// The title goes through escapeXml, so it is encoded twice.
		buffer.append( "  <api:info title=\"" ).append( escapeXml(tableName) )
		      .append ( "\" desc=\"Generated schema file.\" " )
		      .append( "xmlns:other=\"http://script-ns.example/ns?v1\">\n" );
		buffer.append( "    <!-- You can modify the name, type, and column size here. -->\n" );
		for ( ColumnDef col: cols )
			writeColumn( col, escapeKey );
		buffer.append( "  </api:info>\n\n" );
	}

	/**
	 * Emits one attr element. Every attribute is padded by attribute, and readonly and key use
	 * fixed-width text, so the attr lines line up in columns.
	 */
	private void writeColumn( ColumnDef col, boolean escapeKey )
	{
		// Sanitizing here keeps names in line with the file name openOutput derives from the
		// sanitized table name.
		String colName = escapeKey ? StringUtil.sanitizeName(col.getName(), false, true) : col.getName();
		
		buffer.append( "    <attr" )
		      .append( attribute("ColumnName",     colName,                   "name") );
		buffer.append( attribute("DataTypeName",   DataTypes.getTypeName(col.getDataType()), "xs:type") );

		String[] sizes = ConfigParser.getColumnSizes( col );
	    buffer.append( attribute("ColumnSize",    sizes[0], "columnsize") )
		      .append( attribute("precision",     sizes[1], "precision")  )
		      .append( attribute("scale",         sizes[2], "scale")      );

	    // Both forms are 18 characters long: ' readonly="true"  ' and ' readonly="false" '. Either
	    // value keeps later attributes aligned.
	    if ( col.isReadOnly() )
	    	buffer.append( " readonly=\"true\"  " );
	    else
	    	buffer.append( " readonly=\"false\" " );

	    if (escapeKey)
	    {
	    	// ' key="true" ' and the twelve spaces are both 12 characters, so non-key rows stay
	    	// aligned.
	    	if ( col.isKey() )
	    		buffer.append( " key=\"true\" "       );
	    	else
	    		buffer.append( "            " );
	    }

	    // The property name read must match the one recordWidths used for the other:xPath width in
	    // each mode.
	    if (backwardsCompatible)
	    	buffer.append( attribute( "other:xPath",        col.getProperty( "other:xPath" ) ) );
	    else
	    	buffer.append( attribute( "other:xPath",        col.getProperty( "xPath" ) ) );

	    buffer.append( attribute( "other:valueFormat",  col.getProperty( "valueFormat" ) ) );
	    
	    // References appears only in the options layout. Its width is recorded in both modes,
	    // because attribute needs the key to exist.
	    if (escapeKey)
	    	buffer.append( attribute( "References",      col.getReferences(),      "references") );
	    
	    buffer.append( " />\n" );
	}
	
	/**
	 * Only the GET script uses the configured method and data. The POST, MERGE and DELETE scripts
	 * are fixed stubs that throw code 500.
	 */
	private void writeMethods(String method, String data, String contentType)
	{
			buffer.append("  <!-- The GET method corresponds to SELECT. " +
							"Here you can override the default processing of the SELECT statement. " +
							"The results of processing are pushed to the schema's output. " +
							"See SELECT Execution for more information. -->\n");
			buffer.append( "  <api:script method=\"GET\">\n" );
			buffer.append( "    <api:set attr=\"method\" value=\"" )
			.append( escapeRegex(method) ).append("\"/>\n" );
	
			// The content type is written only when there is data, and the data goes into a setc
			// element after XML encoding.
			if (!StringUtil.isNullOrEmpty(data))
			{
				if (!StringUtil.isNullOrEmpty(contentType))
					buffer.append( "    <api:set attr=\"contenttype\" value=\"" )
					      .append( escapeRegex(contentType) ).append("\"/>\n" );
				
				buffer.append( "    <api:setc attr=\"data\">" )
				      .append( StringUtil.encodeXml(data) ).append("</api:setc>\n" );
			}
			
			buffer.append( "    <api:call op=\"" ).append( this.operationName ).append("\">\n" );
			buffer.append( "      <api:push/>\n" );
			buffer.append( "    </api:call>\n" );
			buffer.append( "  </api:script>\n\n" );
			
			buffer.append("  <!-- To add support for INSERTS please see the INSERT Execution page " +
							"within the help for further information and examples. -->\n");
			buffer.append( "  <api:script method=\"POST\">\n" );
			buffer.append( "    <api:set attr=\"method\" value=\"POST\"/>\n" );
			buffer.append( "    <api:call op=\"" ).append( this.operationName ).append("\">\n" );
			buffer.append( "      <api:throw code=\"500\" desc=\"Inserts are not currently supported.\"/>\n" );
			buffer.append( "      <api:push/>\n" );
			buffer.append( "    </api:call>\n" );
			buffer.append( "  </api:script>\n\n" );
			
			buffer.append("  <!-- To add support for UPDATES please see the UPDATE Execution page " +
							"within the help for further information and examples. -->\n");
			buffer.append( "  <api:script method=\"MERGE\">\n" );
			buffer.append( "    <api:set attr=\"method\" value=\"PUT\"/>\n" );
			buffer.append( "    <api:call op=\"" ).append( this.operationName ).append("\">\n" );
			buffer.append( "      <api:throw code=\"500\" desc=\"Updates are not currently supported.\"/>\n" );
			buffer.append( "      <api:push/>\n" );
			buffer.append( "    </api:call>\n" );
			buffer.append( "  </api:script>\n\n" );
	
			buffer.append("  <!-- To add support for DELETES please see the DELETE Execution page " +
							"within the help for further information and examples. -->\n");
			buffer.append( "  <api:script method=\"DELETE\">\n" );
			buffer.append( "    <api:set attr=\"method\" value=\"DELETE\"/>\n" );
			buffer.append( "    <api:call op=\"" ).append( this.operationName ).append("\">\n" );
			buffer.append( "      <api:throw code=\"500\" desc=\"Deletes are not currently supported.\"/>\n" );
			buffer.append( "      <api:push/>\n" );
			buffer.append( "    </api:call>\n" );
			buffer.append( "  </api:script>\n\n" );
	}
	
	/**
	 * When no stream is open, the text goes into the FileData output. Otherwise it is written to
	 * the stream as UTF-8. Both paths then report Success and a message naming tableName.rsd.
	 */
	private void writeResult( ExecContext context, String tableName ) throws ScriptException
	{
		if (outputStream == null)
			context.setOutput("FileData", StringUtil.encodeFileData(buffer.toString()));
		else
			StreamUtil.writeString(outputStream, buffer.toString(), "utf-8");
		        
		context.setOutput    ("result", "Success"   );
		context.addMessage("Schema: " + tableName + ".rsd", "The schema was created.");
	}
	
	/**
	 * Null or empty input is returned unchanged. recordWidth and attribute both measure this
	 * doubly encoded form, so widths and padding agree.
	 */
	private String escapeXml(String value)
	{
		if(StringUtil.isNullOrEmpty(value)) return value;
		return StringUtil.encodeXml(StringUtil.encodeXml(value));
	}

	/**
	 * Backslashes are doubled before the brackets are escaped, so the backslashes added for
	 * brackets are not doubled again. Through the replace chain, a[1]\b becomes a\[1\]\\b.
	 */
	private String escapeRegex(String value)
	{
		if(StringUtil.isNullOrEmpty(value)) return value;
		return StringUtil.encodeXml(value).
			   replace("\\", "\\\\").
			   replace("[", "\\[").
			   replace("]", "\\]");
	}
	
	/**
	 * Uses the key itself as the attribute name, as other:xPath and other:valueFormat do.
	 */
	private String attribute(String key, String value)
	{
		return attribute(key, value, key);
	}

	// pads the attribute to the widest value recorded for its column
	private String attribute(String key, String value, String attrName)
	{
	    // A width of 0 means no column had a value for this key, so the attribute is left out
	    // entirely.
	    int colWidth = columnWidths.get(key).intValue();
	    if (colWidth == 0)
	    {
	      return "";
	    }
	    // A present value gives ' name="v"' plus (width - value length) spaces. A missing value
	    // gives one space plus width + 3 + name length spaces, where 3 covers the equals sign and
	    // the two quotes. With ColumnName width 8, "Id" gives ' name="Id"' plus 6 spaces, and null
	    // gives 1 + 15 spaces; both are 16 characters.
	    StringBuilder valBuffer = new StringBuilder(" ");
	    value = escapeXml(value);
	    int valueLen = 0;
	    if (!StringUtil.isNullOrEmpty(value))
	    {
	      if (key.length() > 0)
	      {
	        valBuffer.append(attrName).append("=\"").append(value).append("\"");
	      }
	      valueLen = value.length();
	    }
	    else
	    {
	      colWidth += 3 + attrName.length();
	    }
	    
	    for (int i = valueLen; i < colWidth; i++)
	    {
	      valBuffer.append(" ");
	    }
	    return valBuffer.toString();
	}
	
	private String formatUris( String uri )
	{
		String[] uris = StringUtil.split(uri, delimiter);
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < uris.length; i++)
		{
			if (i > 0)
				value.append(",");
			
			if (UrlUtil.isLocalPath(uris[i]))
			     value.append(uris[i].replace("\\", "/"));
			else if (uris[i].startsWith("file://"))
				 value.append("file://").append(StringUtil.encodeUri(uris[i].substring(7)));
			else
				 value.append(StringUtil.encodeUri(uris[i]));
		}
			
		return escapeRegex(value.toString());
	}
	
	private void openOutput(String tableName, boolean writeToFile, String fileName)
			throws ScriptException
	{
		// The target is the Location directory plus the FileName property, or the sanitized table
		// name plus .rsd when FileName is unset. Only the file branch uses this path.
		String fileDir  = StringUtil.combinePath(fileName, StringUtil.valueOrDefault(properties.get("FileName"), StringUtil.sanitizeName(tableName, false, true) + ".rsd" ));
		// When writeToFile is false, the stream comes from the connection's stream:FileStream
		// resource. If that resource is null, writeResult falls back to FileData.
		if (writeToFile)
			outputStream = StreamUtil.openOutputStream(connection, fileDir, 2, false);
		else
			outputStream = (OutputStream) connection.getResource("stream:FileStream");
	}
	
	/**
	 * Disk output needs a Location. The diskio operation is logged only when a file will be
	 * written.
	 */
	private void checkDiskIo(boolean writeToFile, String fileName) throws ScriptException
	{
		if (writeToFile)
		{
			if (StringUtil.isNullOrEmpty(fileName))
				throw ExceptionFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE,
									 327683,
									 StringUtil.format("The connection property '{0}' must be specified.",
											      	      "Location")));
			logger.logOperation("diskio", "CreateSchema");
		}		
	}

	@Override
	public String getDescription()
	{
		return "";
	}

	private void validateConnection( PropertyBag connProps, boolean isBackwardsCompatible )
	    throws ScriptException
	{
	    String uri   = connProps.get("uri");
	    // uri is required whatever the flag says.
	    if (StringUtil.isNullOrEmpty(uri)) throw ExceptionFactory.create( new ErrorInfo( ErrorCategory.DATA_SOURCE, 327683, "A URI must be specified using the connection property or procedure parameter.") );

	    // xpath is checked only when the flag is false.
	    if (!isBackwardsCompatible)
	    	if (StringUtil.isNullOrEmpty(connProps.get("xpath"))) throw ExceptionFactory.create( new ErrorInfo( ErrorCategory.DATA_SOURCE, 327683, "When BackwardsCompatibilityMode=true, XPath must be specified using the connection property or procedure parameter.") );
	}

	/**
	 * Each call appends one column's property bag; duplicates are kept.
	 */
	@Override
	public void addInput( PropertyBag props )
	{
		columns.add(props);
	}
	
    /**
     * The columns are generated from every bag collected by addInput.
     */
    private ColumnDef[] fetchColumns( String tableName ) throws ScriptException
    {
        ColumnDef[] result = new ColumnGenerator( logger, null ).generate( tableName, columns, false );

        if ( result.length == 0 )
        	throw ExceptionFactory.create( new ErrorInfo(  ErrorCategory.METADATA, "No columns were able to be identified when generating the schema.  Please ensure the URI maps to a valid XML document and that the XPath is correct." ));
          
        return result;
    }

    /**
     * Records the widest value per attribute key across all columns, covering every key that
     * attribute later reads.
     */
    private void recordWidths (ColumnDef[] cols) throws ScriptException
    {
    	for (ColumnDef col :  cols)
    	{
    		recordWidth("ColumnName",     col.getName()                     );
            recordWidth("DataTypeName",   DataTypes.getTypeName(col.getDataType())   );    		
            recordWidth("ColumnSize",     col.getColumnSize()      + "" );
            recordWidth("precision",      col.getPrecision() + "" );
            recordWidth("scale",          col.getScale()     + "" );
            
            if (backwardsCompatible)
            	recordWidth("other:xPath", col.getProperty( "other:xpath" ) );
            else
            	recordWidth("other:xPath", col.getProperty( "xpath" ) );

            recordWidth("other:valueFormat", col.getProperty( "valueFormat" ) );
            recordWidth("References",       col.getReferences()           );
    	}
    }
    
	private void recordWidth(String key, String value)
    {
	    if ( !columnWidths.containsKey( key ) )
	    {
	      // The key is created with width 0 even for a null value, so attribute can still look it
	      // up and will then leave that attribute out.
	      columnWidths.put( key, Integer.valueOf(0));
	    }
	    if ( value == null )
	    {
	      return;
	    }
	    // The width is measured after double encoding, and only grows. Escaped lengths 3, 7 and 5
	    // leave the width at 7.
	    int rowLen = escapeXml ( value ).length();
	    int growthLen = columnWidths.get( key ).intValue();
	    if ( rowLen <= growthLen )
	    {
	      return;
	    }
	    columnWidths.put( key, Integer.valueOf(rowLen) );
    }

}
