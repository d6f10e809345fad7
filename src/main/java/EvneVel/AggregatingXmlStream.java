package EvneVel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * XML stream that buffers elements in batches, and contains methods for dealing with arrays.
 */
public class AggregatingXmlStream extends XmlStreamHandler
{
	
	/**
	 * Members used by derived classes
	 */
	
	// The maximum index, or 0 if only base paths should be used
	protected int indexLimit = 0;
	
	// The maximum depth to which automatic indexing is done
	private int maxDepth = 1;
	
	// If true, nested elements in values are expanded to separate values, else
	// they are stored as the full xml fragment
	protected boolean expandNested = true;
	
	// Number of child batches to collect before flushing
	protected int flushThreshold = 100;

	// If true, the original path of each element is kept next to its collapsed path
	protected boolean trackPaths = false;

	// Spare buffer
	protected NodeBuffer spareBuffer = new NodeBuffer();
	
	private boolean appendLineBreaks = true;
	
	// Batch of load elements
	protected ElementBatch currentBatch = new ElementBatch(true);
	private Hashtable<String, String> collapsedPaths = new Hashtable<String, String>();
	private boolean nullEmptyValues = false;
	private Hashtable<String, String> originalPaths = new Hashtable<String, String>();
	protected int completedBatches = 0;
	// Elements read at the writer's parent path, and the count when each row batch started
	private int parentCount = 0;
	private Hashtable<ElementBatch, Integer> parentPositions = new Hashtable<ElementBatch, Integer>();


	/**
	 * Creates the stream for the given query
	 */
	public AggregatingXmlStream(QueryContext q) throws QueryException
	{
		super(q);
		writer.setBatchMode(true);
	}
	
	public void finish() throws QueryException
	{
		// When the root is a collection with a batch path, step up to the parent first so the
		// final flush writes the whole collection rather than just the last child batch.
		if (collectionRoot && writer.hasBatchPath() && currentBatch.getParent() != null)
			currentBatch = currentBatch.getParent();
		
		// Flush up to the enclosing parent node
		flushBatch(true);
		
		// Close only after the forced flush, because flushBatch(true) still reads the child
		// batches of currentBatch.
		currentBatch.close();
		
		super.finish();
	}
	
	public Hashtable<String, String> getColumnTypes() throws QueryException
	{
		return writer.getColumnTypes();
	}

	public Hashtable<String, String> getCollapsedPaths() throws QueryException
	{
		return collapsedPaths;
	}
	
	public Hashtable<String, String> getOriginalPaths() throws QueryException
	{
		return originalPaths;
	}
	
	public void setIndexLimit(int indexLimit)
	{
		this.indexLimit = indexLimit;
	}

	public void setExpandNested(boolean expandNested)
	{
		this.expandNested = expandNested;
	}

	public void setTrackPaths(boolean trackPaths)
	{
		this.trackPaths = trackPaths;
	}

	public void setElementMap(Hashtable pns) throws QueryException
	{
		// Always throws; this stream builds its own batches and cannot take an element map.
		throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, "ElementMap is not available here.  Please use XmlStream, XmlStreamIndexed or XmlStreamAggregates"));
	}

	public void startElement(String qName, String name, String rawName, boolean empty)
	{
		// Check for exception from previously cached event
		if (pendingError != null)
			return;
		
		// If the root batch is collection and the path indicates it's not grouped by elements, there's an implicit parent for this element
		if (collectionRoot && !writer.hasBatchPath() && pathStack.depth() == 0)
		{
			// Add parent
			currentBatch = currentBatch.addChildBatch("/", "");
		}
		
		String path = null;
		String origPath = null;
		// The path has to be read before super.startElement pushes the new element, so
		// originalPaths is keyed by the parent path plus the collapsed name.
		if (trackPaths)
		{
			path = pathStack.toString();
			// If the parent was itself renamed, chain from its original path so nested renames
			// build up the full original path.
			origPath = (originalPaths.containsKey(path) ? (String)originalPaths.get(path) : path);
		}
		
		super.startElement(qName, name, rawName, empty);
		
		if (trackPaths)
			originalPaths.put(path + "/" + currentName, origPath + "/" + name);

		if (!(writer.hasBatchPath()))
			return;
		
		try
		{
			if (pathStack.toString().equals(writer.getParentPath()))
				parentCount++;
			// Add child data source path and column name
			if (pathStack.depth() == writer.getBatchPath().length() || writer.isNestedBatch(pathStack.toString()))
			{
				currentBatch = currentBatch.addChildBatch(pathStack.toString(), currentName);
				if (writer.getParentPath() != null)
					parentPositions.put(currentBatch, parentCount);
			}
			else if (!empty || StringUtil.isTrue(includeEmpty))
				currentBatch.addColumn(pathStack.toString(), currentName);
			
			// Add any attributes
			if (includeAttributes == true)
			{
				int atCount = attributes.getCount();
				for (int i = 0; i < atCount; i++)
					currentBatch.addAttribute(attributes.getName(i), attributes.getValue(i));
			}
		}
		catch (Exception ex)
		{
			// Cache this exception for delayed handling
			pendingError = ex;
		}
	}


	public void endElement(String qName, String name, String rawName, boolean empty)
	{        
		// Check for exception from previously cached event
		if (pendingError != null)
			return;
		
		try
		{
			if (writer.hasBatchPath()) 
			{
				// If we have any value data, add a column for the current element
				if (valueText.length() > 0 && pathStack.depth() == writer.getBatchPath().length())
					currentBatch.addColumn(pathStack.toString(), (name.indexOf(':') > 0 ? name.substring(name.indexOf(':')+1) : name));
				
				// Add value data
				if (!empty || StringUtil.isTrue(includeEmpty)) 
					currentBatch.addValue(pathStack.toString(), (((nullEmptyValues && nilValue) ? null : valueText.toString())));
				
				// If this is the child batch element, pop back to the parent batch
				if (pathStack.depth() == writer.getBatchPath().length() || writer.isNestedBatch(pathStack.toString()))
				{
					// This mirrors addChildBatch in startElement; the two must stay paired or
					// currentBatch drifts away from the tree.
					currentBatch = currentBatch.getParent();
				}
			}

			super.endElement(qName, name, rawName, empty);
		}
		catch (Exception ex)
		{
			// Cache this exception for delayed handling
			pendingError = ex;
		}
	}

	// Flush the current batch once it holds enough child batches; an interrupted reader stops
	protected void checkFlush() throws QueryException
	{
		if (Thread.currentThread().isInterrupted())
			throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, "The reading of the XML document was stopped."));
		flushBatch(false);
	}
	
	protected void flushBatch(boolean closeBatch) throws QueryException
	{
		// Unless it is forced, a flush happens only at the root batch once it holds at least
		// flushThreshold children, for example 100.
		if (closeBatch || (currentBatch.getParent() == null && currentBatch.hasChildBatches() && currentBatch.getChildBatches().size() >= flushThreshold))
		{
			completedBatches = 0;
			
			if (currentBatch.hasChildBatches())
			{
				// Write out the top-level batches
				Vector batches = currentBatch.getChildBatches();
				for (int i = 0; i < batches.size(); i++)
					loadBatch((ElementBatch)batches.get(i));
			}
			
			// Clearing after the load keeps the same root batch object, so its parent links stay
			// valid.
			currentBatch.clear();
		}
	}

	protected void prepareRow() throws QueryException
	{
		
	}

	protected void handleMessage(String message) throws QueryException
	{
		
	}

	protected void handleEvent(String level, String format, String message, boolean isControl) throws QueryException
	{
		
	}

	protected void loadBatch(ElementBatch batch) throws QueryException
	{
		// Point the writer at the batch path
		writer.selectBatch(batch.getPath());
		Integer parentPosition = parentPositions.remove(batch);
		if (parentPosition != null)
			setValue(writer.getParentPath(), parentPosition.toString());
		
		// Check tree for arrays or nested singular values
		Hashtable arrayTypes = batch.getArrayTypes();
		// arrayHS holds the last array index used per path, and mixedValBuffer holds the joined
		// values of each array path for this batch only.
		Hashtable arrayHS = new Hashtable();
		Hashtable mixedValBuffer = new Hashtable();
		
		// Insert any attributes at the parent
		writeAttributes(batch.getPath(), batch.getRootElement());

		// Iterate over the root batch elements, inserting them into their respective output values
		for (int i = 0; i < batch.getElementCount(); i++)
		{
			BatchElement be = batch.getElement(i);
			
			// Drill into the hash value
			dispatchNode(be, arrayTypes, arrayHS, mixedValBuffer, 0);
		}
		
		// Write any mixed values
		if (mixedValBuffer.size() > 0)
		{
			Enumeration mvKeys = mixedValBuffer.keys();
			while (mvKeys.hasMoreElements())
			{
				String mvKey = (String)mvKeys.nextElement();
				setValue(mvKey, ((StringBuilder)mixedValBuffer.get(mvKey)).toString());
			}
		}
		
		// If any sub-batches exist, iterate over them now
		if (batch.hasChildBatches())
		{
			Vector batches = batch.getChildBatches();
			for (int i = 0; i < batches.size(); i++)
				loadBatch((ElementBatch)batches.get(i));
		}
		
		// Increment the completed batch count if using delayed flush
		if (writer.isDelayedFlush())
			completedBatches++;
		
		// Flush the batch writer
		writer.flush();
		// This calls the base class checkFlush, not the override here, which avoids going back
		// into flushBatch while a load is in progress.
		super.checkFlush();
	}
	
	private void dispatchNode(BatchElement batchElement, Hashtable<String, Integer> arrayTypes, Hashtable<String, Integer> arrayHS, Hashtable<String, StringBuilder> mixedValBuffer, int depth)
	throws QueryException
	{
		processNode(batchElement.getPath(), batchElement, arrayTypes, arrayHS, mixedValBuffer, depth);
	}
	
	/**
	 * Process a batch element
	 * 
	 * @param path
	 * @param be
	 * @param arrayTypes
	 * @param arrayHS
	 * @param mixedValBuffer
	 * @param depth
	 * @throws QueryException
	 */
	protected void processNode(String path, BatchElement be, Hashtable<String, Integer> arrayTypes, Hashtable<String, Integer> arrayHS, Hashtable<String, StringBuilder> mixedValBuffer, int depth)
	throws QueryException
	{
		// Set the child object array index
		int arrayType = (arrayTypes.containsKey(be.getPath()) ? ((Integer)arrayTypes.get(be.getPath())).intValue() : -1);

		// If it's a batch (array) or a value, check for sub-nodes
		if (arrayType == 0)
		{
			// Singular value; the row element's own text (at the batch path) is typed by its name
			if (writer.hasBatchPath() && writer.getBatchPath().toString().equals(path))
				setTypedValue(path, be.getName(), be.getValue());
			else
				setValue(path, be.getValue());
			
			writeAttributes(path, be);
		}
		else if (arrayType == 1)
		{
			// Element
			if (expandNested)
			{
				// Insert any attributes
				writeAttributes(path, be);
				
				if (be.hasChildren())
				{
					int kidCount = be.getChildren().size();
					for (int k = 0; k < kidCount; k++)
					{
						BatchElement kid = (BatchElement)be.getChildren().get(k);
						// Children of a nested element keep the same depth, so only array levels
						// count toward maxDepth.
						processNode(path + "/" + kid.getName(), kid, arrayTypes, arrayHS, mixedValBuffer, depth);
					}
				}
			}
			else
			{
				// An empty marker in collapsedPaths records that the path holds a whole fragment
				// instead of expanded values.
				collapsedPaths.put(path, "");
				setValue(path, be.getValue());
			}
		}
		else if (arrayType == 2)
		{
			// Array: the entries' attributes, and their values or, when nested elements are expanded,
			// their children's values, are joined at the same paths as a single entry's
			for (int i = 0; includeAttributes && i < be.getAttributeNames().size(); i++)
				joinValue(path + "@" + (String)be.getAttributeNames().get(i), (String)be.getAttributeValues().get(i), mixedValBuffer);
			if (expandNested && be.hasChildren())
			{
				for (int k = 0; k < be.getChildren().size(); k++)
				{
					BatchElement kid = (BatchElement)be.getChildren().get(k);
					processNode(path + "/" + kid.getName(), kid, arrayTypes, arrayHS, mixedValBuffer, depth + 1);
				}
			}
			else
			{
				collapsedPaths.put(path, "");
				joinValue(path, be.getValue(), mixedValBuffer);
			}
			
			if (isIndexed() && depth < maxDepth)
			{
				// Set index buffer - if at first attribute, then set the attribute array path as the name
				int lastIndex = 0;
				// The first entry gets index 0 and each later one adds 1, so the third "x" becomes
				// "x[2]".
				if (!arrayHS.containsKey(path))
					arrayHS.put(path, lastIndex);
				else
				{
					lastIndex = ((Integer)arrayHS.get(path)).intValue() + 1;
					arrayHS.put(path, lastIndex);
				}
				
				// If the limit of the index is reached, don't index the value
				if (indexLimit < 0 || lastIndex < indexLimit)
				{
					// Add the index to the path
					String indexedPath = path + "[" + lastIndex + "]";

					if (!be.hasChildren())
					{
						// Insert result data
						setValue(indexedPath, (String)be.getValues().get(0));
						
						// Insert attributes for the specific array entry
						writeAttributes(indexedPath, be);
					}
					else
					{
						if (!expandNested)
						{
							collapsedPaths.put(indexedPath, "");
							setValue(indexedPath, be.getValue());
						}
						else
						{
							// Insert any attributes
							writeAttributes(indexedPath, be);
							
							// Iterate over kids
							int kidCount = be.getChildren().size();
							for (int k = 0; k < kidCount; k++)
							{
								BatchElement kid = (BatchElement)be.getChildren().get(k);
								// Going into an indexed entry adds 1 to depth, which stops
								// indexing once maxDepth is reached.
								processNode(indexedPath + "/" + kid.getName(), kid, arrayTypes, arrayHS, mixedValBuffer, depth + 1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the value to those joined at the path, and writes the joined values so far.
	 */
	private void joinValue(String path, String value, Hashtable<String, StringBuilder> mixedValBuffer) throws QueryException
	{
		if (!mixedValBuffer.containsKey(path))
			mixedValBuffer.put(path, new StringBuilder());
		
		StringBuilder mvr = (StringBuilder)mixedValBuffer.get(path);
		// Entries are separated by CRLF, so "a", "b" gives "a\r\nb".
		if (appendLineBreaks && (mvr.length() > 0))
			mvr.append("\r\n");
		mvr.append(value);
		setValue(path, mvr.toString());
	}

	protected void setValue(String key, String value) throws QueryException
	{
		writer.setValue(key, value);
	}
	
	protected void setTypedValue(String key, String type, String value) throws QueryException
	{
		writer.setTypedValue(key, type, value);
	}

	protected void writeAttributes(String path, BatchElement be) throws QueryException
	{
		if (includeAttributes && be.hasAttributes())
		{
			int atCount = be.getAttributeNames().size();

			for (int i = 0; i < atCount; i++)
				setValue(path + "@" + (String)be.getAttributeNames().get(i), (String)be.getAttributeValues().get(i));
		}
	}

	private boolean isIndexed()
	{
		// A limit of 0 turns indexing off, and a negative limit means indexing with no cap.
		return (indexLimit != 0);
	}

}
