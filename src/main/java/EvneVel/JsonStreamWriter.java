/*
 * Turns parser element events into result rows for a bus: each qualifying start or end event wraps
 * one string in the bus's result item and either pushes it or hands the bus to a sink. parseFlags
 * decides which events qualify, and initialize resets the per-run options. The event handlers read
 * the nesting, current path and text that the base class tracks, so they delegate to it before
 * acting. The first exception in any start or end handler is stored in error, and every later
 * start or end event then returns at once. rootClosed becomes true when an end event leaves no
 * open nesting and false again at the next start.
 */
package EvneVel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A streaming writer, especially for the Json local adapter.
 */
public class JsonStreamWriter extends BaseStreamWriter
  {
    private boolean includeObjects = false;
    private boolean includeArrays = false;
    private HashMap options = new HashMap();
    protected Hashtable bufferedValues = new Hashtable();
    private boolean rootClosed;

    /**
     * Creates a new instance of a <code>JsonStreamWriter</code> object.
     *
     * @param rssBus The bus to use.
     */
    public JsonStreamWriter(RssBusApi rssBus) throws QueryException
      {
        super(rssBus);
      }

    /**
     * Initializes the stream writer.
     *
     * @param columns The list of columns.
     */
    @Override
    public void initialize(ArrayList<String> columns) throws QueryException
      {
        super.initialize(columns);
        pendingValues.clear();
        this.options = new HashMap();
        // Each emitted row receives this same map, so repeatelement 0 applies to every row of a
        // run.
        this.options.put("repeatelement", 0);
      }

    /**
     * Parses the incoming flags.
     *
     * @param text The text to parse.
     */
    public void parseFlags(String text)
      {
        String[] parms = null;
        if(text == null)
          {return;}
        // Flags are comma separated and case-insensitive, so "objects,Arrays" sets both; unknown
        // flags are ignored, and flags are only switched on here, never reset.
        parms = StringUtil.split(text.toUpperCase(), ",");
        for(String parm : parms)
          {
            if(parm.equals("OBJECTS"))
              {this.includeObjects = true;}
            else if(parm.equals("ARRAYS"))
              {this.includeArrays = true;}
          }
      }

    /**
     * Gets an indication on whether the root has been closed.
     *
     * @return Returns rootClosed.
     */
    public boolean isRootClosed()
      {
        return rootClosed;
      }

    /** {@inheritDoc} */
    @Override
    public void onComment(String comment)
      {

      }

    /** {@inheritDoc} */
    @Override
    public void onStartElement(String uri, String name, String tag, boolean tr)
      {
        if(this.error != null)
          {return;}
        this.rootClosed = false;
        try
          {
            super.onStartElement(uri, name, tag, tr);
            // Runs after the base call so that nesting and pathBuilder already reflect the new
            // element. A positive count at the innermost level emits the path when it is a known
            // element name or ARRAYS was given; otherwise OBJECTS emits any pending text.
            if(this.nesting.getCount(this.nesting.size() - 1) > 0)
              {
                String path = this.pathBuilder.toString();
                if(this.elementNames.containsKey(path) || this.includeArrays)
                  {emitValue(path);}
              }
            else if(this.includeObjects)
              {
                if(this.text.length() > 0)
                  {emitValue(this.text);}
              }
          }
        catch(Exception ex)
          {this.error = ex;}
      }

    /** {@inheritDoc} */
    @Override
    public void onEndElement(String uri, String name, String tag, boolean tr)
      {
        if(this.error != null)
          {return;}
        try
          {
            if(this.includeObjects)
              {
                // With OBJECTS, closing the outermost element while no text is pending emits "/"
                // as a marker; this is checked before the base call, which may change the nesting.
                if(this.nesting.size() == 1 && this.text.length() == 0)
                  {emitValue("/");}
              }
          }
        catch(Exception ex)
          {this.error = ex;}
        super.onEndElement(uri, name, tag, tr);
        if(this.nesting.size() == 0)
          {this.rootClosed = true;}
      }

    /** {@inheritDoc} */
    @Override
    protected void onNode(String text) throws QueryException
      {

      }

    private void emitValue(String text) throws QueryException
      {
        Vector values = new Vector();
        values.add(text);
        RssValue value = this.rssBus.getResultItem();
        value.setWrapped(true);
        value.setValues(values);
        value.setOptions(this.options);
        // Without a sink the row goes through the bus's own push; with one, the sink receives the
        // whole bus and reads the result item from it.
        if(this.sink == null)
          {this.rssBus.push();}
        else
          {this.sink.write(this.rssBus);}
      }
  }
