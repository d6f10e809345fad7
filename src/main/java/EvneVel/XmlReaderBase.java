/*
 * Streams an XML document from a URI through StAX and forwards each start tag, end tag, non-blank
 * text run and comment to the parser field, which a subclass supplies. parse clears earlier state,
 * checks the URI, initialises the parser, then pulls events until the input ends or stop sets the
 * flag. Failures while opening or reading, and errors the parser reports through getError, are
 * turned into a QueryException stored in error instead of being thrown.
 */
package EvneVel;

import java.io.InputStream;
import java.util.ArrayList;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads an XML document as a stream and hands its elements, text and comments on to the parser.
 * A failure is kept in error rather than thrown; stop ends the reading from inside a handler.
 */
public abstract class XmlReaderBase
{
    protected BaseStreamWriter parser;
    protected QueryException error;
    /**
     * volatile so that a stop call from another thread is seen by the loop in parse, which checks
     * the flag before each event.
     */
    private volatile boolean stopped;

    public void stop()
    {
        stopped = true;
    }

    public void parse(OperationContext context, String uri) throws QueryException
    {
        // Resetting here means a stop made before parse has no effect, and the error from a
        // previous run is dropped.
        stopped = false;
        error = null;
        if(StringUtil.isEmpty(uri))
        {
            error = new QueryException("rsb:xml", "The URI of the XML document must be specified.");
            return;
        }
        XMLStreamReader reader = null;
        // Runs only once the URI is known to be non-empty; the parser starts each run with an
        // empty list.
        parser.initialize(new ArrayList<String>());
        try(InputStream in = Protocol.open(uri, connectionOptions(context)))
        {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // DTD support is turned off, and names are read without namespace processing.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
            reader = factory.createXMLStreamReader(in);
            while(!stopped && reader.hasNext())
            {
                switch(reader.next())
                {
                case XMLStreamConstants.START_ELEMENT:
                    parser.onStartElement("", reader.getLocalName(), qualified(reader), false);
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    parser.onEndElement("", reader.getLocalName(), qualified(reader), false);
                    break;
                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.CDATA:
                    // Text made only of whitespace, such as indentation between tags, is not
                    // passed on.
                    if(!reader.isWhiteSpace())
                        parser.onText(reader.getText());
                    break;
                case XMLStreamConstants.COMMENT:
                    parser.onComment(reader.getText());
                    break;
                default:
                    break;
                }
                // Only the first parser error is kept; reading goes on until stop or the end of
                // input.
                if(parser.getError() != null && error == null)
                    error = parser.getError() instanceof QueryException ? (QueryException) parser.getError() : new QueryException("rsb:xml", StringUtil.describe(parser.getError()));
            }
        }
        catch(QueryException ex)
        {
            error = ex;
        }
        catch(Exception ex)
        {
            error = new QueryException("rsb:xml", "The XML document " + uri + " could not be read: " + StringUtil.describe(ex));
        }
        finally
        {
            try
            {
                // reader stays null if opening the stream or creating the reader failed, so there
                // is then nothing to close.
                if(reader != null)
                    reader.close();
            }
            catch(Exception ex)
            {
            }
        }
    }

    /**
     * Joins prefix and local name, so prefix "a" and local name "item" give "a:item"; an empty
     * prefix gives just "item".
     */
    private static String qualified(XMLStreamReader reader)
    {
        String prefix = reader.getPrefix();
        return StringUtil.isEmpty(prefix) ? reader.getLocalName() : prefix + ":" + reader.getLocalName();
    }

    /**
     * The connection's settings, for the storage the document is read from.
     */
    protected static ConnectionOptions connectionOptions(OperationContext context)
    {
        // Only a ServiceConnection whose context has an owner supplies configuration; any other
        // context gets options built from null.
        if(context instanceof ServiceConnection && ((ServiceConnection) context).getContext().owner != null)
            return new ConnectionOptions(((ServiceConnection) context).getContext().owner.getConfiguration());
        return new ConnectionOptions(null);
    }
}
