package EvneVel;

import java.io.InputStream;
import java.util.Stack;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads an XML document as a stream of events for a subclass that builds rows from them: it keeps
 * the path of the open elements, the attributes of the start tag, and the text of the element
 * being closed. A failure inside an event is kept in pendingError and ends the reading.
 */
public abstract class XmlStreamHandler
{
	protected RowWriter writer;

	// If true, the stream reads a collection of documents, each a batch of its own
	protected boolean collectionRoot = false;

	/**
	 * Set by a subclass when an event fails. The parse loop throws it after the event in which it
	 * was set.
	 */
	protected Exception pendingError;
	protected PathStack pathStack = new PathStack();
	protected String currentName;

	// Whether empty elements are written as values; the reader marks no element empty
	protected String includeEmpty;

	protected boolean includeAttributes;
	protected TagAttributes attributes = new TagAttributes();
	protected StringBuilder valueText = new StringBuilder();
	protected boolean nilValue;

	private Stack<StringBuilder> openTexts = new Stack<StringBuilder>();
	private Stack<Boolean> openNils = new Stack<Boolean>();

	public XmlStreamHandler(QueryContext q) throws QueryException
	{
		writer = q.getWriter();
		includeAttributes = q.isIncludeAttributes();
	}

	/**
	 * Reads the document, without namespace awareness, handing each element to startElement and
	 * endElement; checkFlush follows each closed element.
	 */
	public void parse(InputStream in, String uri) throws QueryException
	{
		XMLStreamReader reader = null;
		try
		{
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// DTDs are not read. Without namespace awareness a name keeps its prefix, which
			// qualified joins as prefix:name. Coalescing hands adjacent text over as one event.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
			factory.setProperty(XMLInputFactory.IS_COALESCING, true);
			reader = factory.createXMLStreamReader(in);
			while (reader.hasNext())
			{
				switch (reader.next())
				{
				case XMLStreamConstants.START_ELEMENT:
					// Attributes are refilled before startElement, so they hold only the current
					// start tag's attributes.
					attributes.clear();
					for (int i = 0; i < reader.getAttributeCount(); i++)
						attributes.add(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
					startElement("", reader.getLocalName(), qualified(reader), false);
					break;
				case XMLStreamConstants.END_ELEMENT:
					endElement("", reader.getLocalName(), qualified(reader), false);
					// checkFlush is skipped once an event has failed.
					if (pendingError == null)
						checkFlush();
					break;
				case XMLStreamConstants.CHARACTERS:
				case XMLStreamConstants.CDATA:
					// Text that is all whitespace is dropped. Any other text is kept whole, spaces
					// included.
					if (!reader.isWhiteSpace())
						valueText.append(reader.getText());
					break;
				default:
					break;
				}
				// Thrown inside the try, so a QueryException passes as is and any other error is
				// wrapped with the document's uri.
				if (pendingError != null)
					throw pendingError;
			}
		}
		catch (QueryException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw ErrorFactory.wrap(ex, new ErrorInfo(ErrorCategory.DATA_SOURCE, "The XML document " + uri + " could not be read: " + StringUtil.describe(ex)));
		}
		finally
		{
			// A failure while closing is ignored and does not replace the outcome of the reading.
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

	private static String qualified(XMLStreamReader reader)
	{
		String prefix = reader.getPrefix();
		return StringUtil.isEmpty(prefix) ? reader.getLocalName() : prefix + ":" + reader.getLocalName();
	}

	public void startElement(String qName, String name, String rawName, boolean empty)
	{
		pathStack.push(name);
		currentName = name;
		// The parent's text and nil flag are saved and fresh ones started. endElement restores
		// them, so text after a child goes on in the parent's buffer.
		openTexts.push(valueText);
		openNils.push(nilValue);
		valueText = new StringBuilder();
		nilValue = false;
		// nilValue is set when any attribute ending in :nil is true, such as xsi:nil="true".
		for (int i = 0; i < attributes.getCount(); i++)
			if (attributes.getName(i).endsWith(":nil") && StringUtil.isTrue(attributes.getValue(i)))
				nilValue = true;
	}

	public void endElement(String qName, String name, String rawName, boolean empty)
	{
		// The parent's text and nil flag are restored here. An override must read valueText and
		// nilValue before calling this.
		pathStack.pop();
		valueText = openTexts.pop();
		nilValue = openNils.pop();
	}

	/**
	 * Called after each closed element; a stream that holds rows back writes them here.
	 */
	protected void checkFlush() throws QueryException
	{
	}

	/**
	 * Ends the reading; an error kept from an event is thrown here.
	 */
	public void finish() throws QueryException
	{
		// A QueryException is thrown as it was kept. Other errors are wrapped as data-source
		// errors.
		if (pendingError instanceof QueryException)
			throw (QueryException) pendingError;
		if (pendingError != null)
			throw ErrorFactory.wrap(pendingError, new ErrorInfo(ErrorCategory.DATA_SOURCE, StringUtil.describe(pendingError)));
	}
}
