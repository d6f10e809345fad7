package EvneVel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Follows the elements of an XML document as a reader hands them on: the path of the current
 * element, how many same-named siblings came before it at each level, and which paths are
 * elements with child elements. Rows go to the sink when one is set, else to the bus.
 */
public abstract class BaseStreamWriter
{
    /**
     * The open elements, outermost first, with the number of same-named siblings before each.
     */
    protected static class Nesting
    {
        private final Vector<Integer> counts = new Vector<Integer>();
        private final Vector<HashMap<String, Integer>> children = new Vector<HashMap<String, Integer>>();

        public int size()
        {
            return counts.size();
        }

        public int getCount(int level)
        {
            return counts.get(level);
        }

        void open(String name)
        {
            // At the top level a fresh map is used and never kept, so every root element counts 0.
            HashMap<String, Integer> siblings = children.isEmpty() ? new HashMap<String, Integer>() : children.lastElement();
            Integer before = siblings.get(name);
            // Opening b twice under one parent gives counts 0 and then 1, with the map holding 2.
            siblings.put(name, before == null ? 1 : before + 1);
            counts.add(before == null ? 0 : before);
            // Starts the sibling map for the children of the element just opened.
            children.add(new HashMap<String, Integer>());
        }

        void close()
        {
            // Throws on an empty nesting; onEndElement checks for that before calling.
            counts.remove(counts.size() - 1);
            children.remove(children.size() - 1);
        }
    }

    protected final RssBusApi rssBus;
    protected Nesting nesting = new Nesting();
    protected StringBuilder pathBuilder = new StringBuilder();
    protected Hashtable<String, String> elementNames = new Hashtable<String, String>();
    protected String text = "";
    protected Exception error;
    protected RowListener sink;
    protected Vector pendingValues = new Vector();
    private String rootPath = "";

    public BaseStreamWriter(RssBusApi rssBus) throws QueryException
    {
        this.rssBus = rssBus;
    }

    /**
     * Starts over, with the given paths known as elements.
     */
    public void initialize(ArrayList<String> columns) throws QueryException
    {
        // The root path is kept across initialize; the known element names become just the
        // columns.
        nesting = new Nesting();
        pathBuilder = new StringBuilder(rootPath);
        elementNames.clear();
        for(String column : columns)
            elementNames.put(column, column);
        text = "";
        error = null;
    }

    public void setListener(RowListener listener)
    {
        this.sink = listener;
    }

    public void setRootPath(String rootPath)
    {
        this.rootPath = rootPath;
        // Drops any path in progress, so set the root before reading.
        pathBuilder = new StringBuilder(rootPath);
    }

    public void onStartElement(String uri, String name, String tag, boolean empty)
    {
        // Marks the parent's path as one with child elements; the value is the last child tag seen
        // under it.
        if(nesting.size() > 0)
            elementNames.put(pathBuilder.toString(), tag);
        nesting.open(tag);
        pathBuilder.append('/').append(tag);
        text = "";
    }

    public void onEndElement(String uri, String name, String tag, boolean empty)
    {
        // An end tag with nothing open is ignored.
        if(nesting.size() == 0)
            return;
        nesting.close();
        int slash = pathBuilder.lastIndexOf("/");
        // Cuts off the last /tag but never into the root: with root /a and path /a/b, the result
        // is /a.
        pathBuilder.setLength(Math.max(slash, rootPath.length()));
        text = "";
    }

    public void onText(String value)
    {
        // After the first failure, text is no longer added and onNode is not called; getError
        // returns that failure.
        if(error != null)
            return;
        // An element's text may come in several pieces; they add up until the next start or end
        // tag clears it.
        text = text + value;
        try
        {
            onNode(value);
        }
        catch(Exception ex)
        {
            // Kept rather than thrown, because onText declares no exceptions.
            error = ex;
        }
    }

    public abstract void onComment(String comment);

    protected abstract void onNode(String text) throws QueryException;

    public Exception getError()
    {
        return error;
    }
}
