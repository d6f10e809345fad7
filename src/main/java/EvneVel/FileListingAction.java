package EvneVel;

import java.util.Iterator;

/**
 * Lists the files at a location that match a mask, emitting one row per file.
 * 
 */
public class FileListingAction implements QueryOperation
{
	private TableNamer tableNamer = new TableNamer();

	/**
	 * Execute the listing action
	 * 
	 */
	public void execute(QueryContext query) throws QueryException
	{
		// Prepare the listing
		FileListing listing = prepareListing(query, query.getBaseConfig());
		FileSession session = listing.openSession();
		try
		{
			// The path as supplied
			String location = FilePaths.normalize(StringUtil.replace(query.getInput("Path"), "\\", "/"));
			
			// The file path on the server, if used (eg: for ftp)
			String serverPath = listing.getServerPath();
			
			// The relative path for the source location - used for table/table-name generation
			String sourcePath = FilePaths.relativize(serverPath, location);

			// List files
			FilterList listResult = FilePaths.list(session,
				new FileEntry(listing.getRoot(), sourcePath));
			
			// Get the base uri
			String baseUri = FilePaths.toBaseUri(listing.getUri());
			
			// Add each record
			Iterator li = listResult.iterator();
			while (li.hasNext())
			{
				FileEntry fe = (FileEntry)li.next();
				// Only files produce rows; directories are skipped.
				if (!fe.isFile())
					continue;
				
				String filePath = fe.getPath();
				query.setOutput("FileName", fe.getName());
				if (tableNamer != null)
					query.setOutput("TableName", tableNamer.getTableName(filePath, serverPath, location));
				query.setOutput("LastModified", StringUtil.formatDate(fe.getLastModified()));
				query.setOutput("CreatedAt", StringUtil.formatDate(fe.getCreatedAt()));
				// The URI is the base uri followed by the entry path.
				query.setOutput("URI", baseUri + filePath);
				
				query.pushRow();
			}
		}
		catch (Exception ex)
		{
			throw ErrorFactory.wrap((Throwable)ex);
		}
		finally
		{
			// The session is always closed, even when listing or pushing a row fails.
			session.close();
		}
	}

	/**
	 * Prepare a listing operation
	 * 
	 * @param query
	 *        the query context
	 * @param confBase
	 *        the base configuration to use
	 * @return the listing
	 * @throws QueryException
	 */
	public FileListing prepareListing(QueryContext query,
		QueryConfig confBase) throws QueryException
	{
		try
		{
			// The input connection
			ConnectionInfo conn = (ConnectionInfo) query.getObject("connection");

			// Clone the base configuration
			QueryConfig config = query.newConfig();
			// The query gets its own copy of the configuration, so resolving the location does not
			// change confBase.
			StringUtil.copyConfig(confBase, config, false);

			// Parse the object path
			FilePaths.resolveLocation(query, config, conn);

			// Create the listing
			FileListing listing = new FileListing(query, config);

			// Set the configuration
			listing.setOption("IncludeFiles", StringUtil.defaultIfEmpty(query.getInput("mask"), "*"));

			// Done
			return listing;

		}
		catch (Exception e)
		{
			throw ErrorFactory.wrap((Throwable)e);
		}
	}

	/**
	 * Returns output message
	 * 
	 * @return String
	 */
	public String getMessage()
	{
		return null;
	}

}
