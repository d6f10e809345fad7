/*
 * Imports table metadata for XML sources by filling the import settings and handing them to
 * importSession.parse, with a discovery or legacy handler and itself as the callback.
 * importMetadata must run first: it calls initialize, records the base catalog and schema, and
 * picks the legacy path when BackwardsCompatibilityMode is true, otherwise the discovery path. The
 * discovery path takes URI, XPath and script from table definitions found by
 * ConfigParser.findTable, falls back to settings, or imports columns straight from a table script.
 * onComplete stores the base catalog and schema on the session and commits it.
 */
package EvneVel;

public class XmlMetadataImporter extends MetadataImporterBase implements MetadataSource, ImportCallback
{

	/**
	 * Captured in importMetadata and written to the session in onComplete; they stay null when the
	 * import returned early.
	 */
	String baseCatalogName;
	String baseSchemaName;
	
	@Override
	public String getDescription()
	{
		return "";

	}

	@Override
	public void importMetadata(ImportContext context) throws QueryException
	{
		initialize(context);
		// When import is disabled, the method returns before these fields are set and before any
		// parse or commit.
		if(!ConfigParser.isImportEnabled(this.importSession)) return;
		
		baseCatalogName = dataSource.getCatalogName();
		baseSchemaName = dataSource.getSchemaName();

		if(StringUtil.toBoolean(this.settings.get("BackwardsCompatibilityMode"), false))
			importWithCompatibility(context);
		else
			importWithDiscovery(context);

	}
	
	public void importWithCompatibility(ImportContext context) throws QueryException
	{
		
		String uri = null;

		// The data source's rowscandepth is copied only when the settings lack one.
		if(StringUtil.isEmpty(settings.get("rowscandepth")) && !StringUtil.isEmpty(dataSource.getProperty("rowscandepth")))
			settings.set("rowscandepth", dataSource.getProperty("rowscandepth"));
		settings.set("getallrepeatelementtags", "TRUE");
		if(!StringUtil.isEmpty(settings.get("xpath")))
		{
			int count = 0;
			// Each ;-separated XPath becomes the next repeatelement entry, so /a/b;/a/c sets index
			// 0 to /a/b and index 1 to /a/c.
			for(String xpath: StringUtil.split(settings.get("xpath"), true, ";"))
			{
				settings.setAt("repeatelement", xpath, count);
				count++;
			}
		}
		// The URI is resolved only when UriResolver reports a need, with XML,TXT and the session
		// tablename; an empty result leaves the setting unchanged.
		if(UriResolver.needsResolution(settings.get("uri")))
		{
			uri = UriResolver.resolve(this.importSession, settings, "XML,TXT", this.importSession.getProperty("tablename"));
			if(!StringUtil.isEmpty(uri))
				settings.set("URI", uri);
		}

		importSession.parse(new LegacyXmlHandler(), settings, this);
	}
	
	public void importWithDiscovery(ImportContext context) throws QueryException 
	{
		
		String uri = settings.get("metadatadiscoveryuri");
		boolean pushErrorsInResultSet = false;
		String tableName = null;
		String dataModel = StringUtil.valueOrDefault(dataSource.getProperty("DataModel"), this.defaultDataModel);
		// The relational branch is taken when DataModel, or defaultDataModel when unset, equals
		// RELATIONAL_MODEL after upper-casing.
		boolean isRD = dataModel.toUpperCase().equals(XmlMetadataImporter.RELATIONAL_MODEL);
	    String tablePath = StringUtil.valueOrDefault(settings.get("tablename"), "");
		String rootTable = null;
		String xPaths = null;
		String parentTable = "";
		String script = null;
        String xmlFormat = StringUtil.valueOrDefault(settings.get("XMLFormat"), "XML");
        boolean isXmlTbl = xmlFormat.toUpperCase().equals("XMLTABLE");

        // The XMLTABLE format requires XPath and ends the method after its own parse; a failed
        // table lookup leaves table null for applyTableSettings.
        if (isXmlTbl) {
            if (StringUtil.isEmpty(settings.get("XPath")))
                throw Errors.wrap(new ErrorInfo(ErrorCategory.METADATA, 327683, "An XPath value must be specified when using the " + settings.get("XMLFormat").toUpperCase() + " XMLFormat."));

            Table table = null;
            try
            {
                tableName = tablePath;
                table = ConfigParser.findTable(context, tableName, false);
            }
            catch(Exception ex)
            {
                // the table definition is optional here
            }

            this.applyTableSettings(settings, table);
            settings.set("xmlformat", "XMLTABLE");

            importSession.parse(new XmlDiscoveryHandler(), settings, this);

            return;
	    }

		if(isRD)
		{
			String paretKeyName = null;
			String parentTablePath = "";

			String vTable = "";
			String sRD = "";
			String uriPath = "";
			if(isRD)
			{
				// For tablePath s.p.v, vTable is v, sRD is s, rootTable is p.v and uriPath is p.
				// For s.v, uriPath stays empty. With no dot or a leading one, vTable, sRD and
				// uriPath stay empty, rootTable stays null, and the whole path is looked up.
				int index = tablePath.lastIndexOf('.');
				if(index > 0)
				{
					vTable = tablePath.substring(index+1);

					index = tablePath.indexOf('.');
					sRD = tablePath.substring(0, index);
					rootTable = tablePath.substring(index+1);
					if(index < (tablePath.lastIndexOf('.')))
						uriPath = (String) tablePath.subSequence(index+1, tablePath.lastIndexOf('.'));
				}
			}

			// doRDOnly turns false only when the lookup and every attribute read succeed, and
			// exceptions are swallowed with earlier reads kept. If it stays true and the fallback
			// below is not taken, the method returns with no parse and no commit.
			boolean doRDOnly = true;
			try
			{
				tableName = !StringUtil.isEmpty(vTable) ? vTable: tablePath;
				Table table = ConfigParser.findTable(context, tableName, false);
				script = table.getAttribute("script");
				uri = table.getAttribute("metadatadiscoveryuri");
				pushErrorsInResultSet = StringUtil.toBoolean(table.getAttribute("pusherrorsinresultset"), false);
				xPaths = table.getAttribute("xpath");
				String excludePaths = table.getAttribute("excludepaths");
				parentTable = table.getAttribute("parenttablename");
				paretKeyName = table.getAttribute("parenttablepath");
				settings.set("repeatelement", xPaths);
				if(!StringUtil.isEmpty(excludePaths))

				{
					String[] excludePathsArray = StringUtil.splitToArray(excludePaths, excludePathSeparator);
					for(int i = 0; i < excludePathsArray.length; i++)
						settings.setAt("excludecolumnpaths", excludePathsArray[i], i);
				}
				settings.set("parenttablepath", paretKeyName);
				doRDOnly = false;
				
			}
			catch(Exception ex)
			{
				
			}
				
			// Without an XPath from the table, the sRD table definition is tried next and then the
			// xpath setting. configureFlattenedTable's result, extended by .uriPath when present,
			// becomes parenttablepath; for example, P with uriPath p gives P.p.
			if(StringUtil.isEmpty(xPaths) && !StringUtil.isEmpty(sRD))
			{
				try
				{
					tableName = !StringUtil.isEmpty(sRD) ? sRD : tablePath;
					Table table = ConfigParser.findTable(context, tableName, false);
					uri = table.getAttribute("metadatadiscoveryuri");
					pushErrorsInResultSet = StringUtil.toBoolean(table.getAttribute("pusherrorsinresultset"), false);
					xPaths = table.getAttribute("xpath");
				}
				catch(Exception ex)
				{
					
				}

				if(StringUtil.isEmpty(xPaths))
					xPaths = settings.get("xpath");
				if(StringUtil.isEmpty(xPaths))
					throw Errors.wrap(new ErrorInfo(ErrorCategory.METADATA, "Vertically flattening tables defined in RSD files is not permitted.  A XMLPath must be specified to vertically flatten this table."));

				parentTablePath = configureFlattenedTable(settings, xPaths, sRD, rootTable, StringUtil.valueOrDefault(dataSource.getProperty("DataModel"), this.defaultDataModel));
				settings.set("parenttablepath",!StringUtil.isEmpty(uriPath) ?  parentTablePath + "." + uriPath : parentTablePath );
				
			}
			else if(doRDOnly)
				return;
		}
		else
		{
			String sRD = "";
			String table = "";
			// Non-relational paths split at the first dot, so s.t gives sRD s and table t; without
			// a dot the whole path is looked up and table stays empty.
			int index = tablePath.indexOf('.');
			if(index > 0)
			{
				sRD = tablePath.substring(0, index);
				table = tablePath.substring(index+1);
			}
			try
			{
				tableName = !StringUtil.isEmpty(sRD) ? sRD : tablePath;
				Table tableElement = ConfigParser.findTable(context, tableName, false);
				script = tableElement.getAttribute("script");
				uri = tableElement.getAttribute("metadatadiscoveryuri");
				pushErrorsInResultSet = StringUtil.toBoolean(tableElement.getAttribute("pusherrorsinresultset"), false);
				xPaths = tableElement.getAttribute("xpath");
			}
			catch(Exception ex)
			{
				
			}

			if(StringUtil.isEmpty(xPaths))
				xPaths = settings.get("xpath");

			configureFlattenedTable(settings, xPaths, sRD, table, StringUtil.valueOrDefault(dataSource.getProperty("DataModel"), this.defaultDataModel));
			
		}
		
		// A schema is made from the document, never from the Location script it would replace.
		if(!StringUtil.isEmpty(script) && !importSession.hasTarget())
		{
			// Columns come from the script only when the session has no target, and the method
			// then ends without parsing.
			importScript(script);
			return;
		}

		// Parsing needs at least one repeatelement entry, set above from table attributes or
		// settings.
		if(settings.count("repeatelement") == 0)
			throw Errors.wrap(new ErrorInfo(ErrorCategory.METADATA, "Unable to identify table.  Ensure that the table name and XPath are set correctly."));

		// Without a URI, discoverUri fills the settings and the first uri entry is taken.
		if(StringUtil.isEmpty(uri))
		{
			this.discoverUri(importSession, settings);
			uri = settings.getAt("uri", 0);
		}
		settings.set("uri", uri);
		settings.set("getallrepeatelementtags", "TRUE");
		
		importSession.parse(new XmlDiscoveryHandler(), settings, this);

	}


	/**
	 * The columns of a table script of the Location folder: the attrs of its info.
	 */
	private void importScript(String name) throws QueryException
	{
		// Column i pairs the i-th column name with the i-th attr, so both lists are read in step.
		// DataType defaults to string, and Description falls back to the description attr when
		// desc is empty.
		ScriptMetadata script = new ScriptContext(importSession.getContext().getContext(), null).findScript(name).getMetadata();
		for(int i = 0; i < script.attrs.size(); i++)
		{
			Node attr = script.attrs.get(i);
			PropertyBag column = new PropertyBag();
			column.set("ColumnName", script.getColumnNames()[i]);
			column.set("DataType", StringUtil.defaultIfEmpty(attr.attr("xs:type"), "string"));
			column.set("key", attr.attr("key"));
			column.set("readonly", attr.attr("readonly"));
			column.set("Description", StringUtil.defaultIfEmpty(attr.attr("desc"), attr.attr("description")));
			column.set("xPath", attr.attr("other:xPath"));
			importSession.addColumn(column);
		}
		// A null ImportResult is enough here, since onComplete only sets properties and commits.
		onComplete(new ImportResult(null));
	}

	@Override
	public void onComplete(ImportResult context) throws QueryException
	{
		importSession.setProperty("BaseCatalogName", baseCatalogName);
		importSession.setProperty("BaseSchemaName", baseSchemaName);
		
		// Both base properties are set by the time commit runs.
		this.importSession.commit();

	}
}
