package EvneVel;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * One running call of the engine: it runs a Java operation or a script by name, with an input row,
 * and hands every row pushed to its listener.
 */
public class OperationCall
{
    public XmlConnection owner;
    public Object scope;
    public Object shared;
    public CallOptions options = new CallOptions();
    /**
     * Hashtable holds no null values, so setVariable removes a name instead of storing null.
     */
    public Hashtable vars = new Hashtable();
    public Stack operations = new Stack();
    public ScriptMetadata script;
    protected RowListener listener;
    private String name;
    private int flags;
    private RssItem resultData = new FeedItem();
    private RssItem attributeData = new FeedItem();
    private RssItem parameterData = new FeedItem();
    /**
     * The top pushed row, when there is one, takes the place of attributeData as the input row
     * copyParams reads.
     */
    private final Stack<AttributeRow> params = new Stack<AttributeRow>();
    private final Hashtable properties = new Hashtable();

    /**
     * A call of the connection whose rows go to the listener; its method is GET until set.
     */
    public OperationCall(XmlConnection owner, RowListener listener)
    {
        this.owner = owner;
        this.listener = listener;
        // method is a built-in variable that holds GET until it is set.
        options.builtinVars.add("method");
        vars.put("method", "GET");
    }

    /**
     * A call of the named operation, made inside the parent and pushing to the parent's listener.
     */
    public OperationCall(OperationCall parent, String parentOp, String op)
    {
        this(parent.owner, parent.listener);
        scope = parent.scope;
        shared = parent.shared;
        // Runs after the GET default, so the parent's method replaces it; the map is copied, its
        // values are shared.
        vars.putAll(parent.vars);
        name = op;
        // The parent's operation, when given, becomes the first entry of the operation stack.
        if(parentOp != null)
            operations.push(parentOp);
    }

    public OperationCall(OperationCall parent, String parentOp, RssName op)
    {
        this(parent, parentOp, op.toString());
    }

    public String getMethod()
    {
        // A removed method reads as the text "null".
        return String.valueOf(vars.get("method"));
    }

    public boolean hasFlag(int flag)
    {
        return (flags & flag) != 0;
    }

    /**
     * A copy of the input row the call runs with.
     */
    public AttributeRow copyParams()
    {
        // The top pushed row wins; attributeData is used only when the stack is empty.
        return AttributeRow.deepCopy(params.isEmpty() ? attributeData : params.peek(), false);
    }

    /**
     * A call like this one, with its own variables, that pushes to the listener.
     */
    public OperationCall copy(RowListener listener, XmlConnection owner, Object scope, AttributeRow params) throws QueryException
    {
        OperationCall copy = new RssEngine(this, currentOperation(), name);
        copy.listener = listener;
        copy.owner = owner;
        copy.scope = scope;
        // A fresh empty table, so the copy keeps none of this call's variables, not even method.
        copy.vars = new Hashtable();
        // Null params add no inputs.
        if(params != null)
            copy.attributeData.copyValues(params, false);
        return copy;
    }

    public void setProperty(String name, Object value)
    {
        properties.put(name, value);
    }

    public Object getProperty(String name)
    {
        return properties.get(name);
    }

    private String currentOperation()
    {
        return operations.isEmpty() ? null : (String) operations.peek();
    }

    /**
     * Runs the named operation or script, or this call's own when name is null; the rows go to
     * this call's listener, and the last one is copied into out1 when it is given.
     */
    public void invoke(String name, AttributeRow in, ArgumentList args, AttributeRow out1, AttributeRow out2) throws QueryException
    {
        // out2 is ignored.
        run(name == null ? this.name : name, in, args, out1, listener);
    }

    public void invokeCallable(ScriptCallable callable, AttributeRow in, ArgumentList args, AttributeRow out1, AttributeRow out2) throws QueryException
    {
        // The callable runs in this call rather than in a child; args, out1 and out2 are not used.
        ScriptContext context = new ScriptContext(this, in);
        callable.process(context);
    }

    public void runCall(String op, RssItem in, ArgumentList args, RssItem out1, RssItem out2) throws QueryException
    {
        // out2 is ignored, as in invoke.
        run(op, in, args, out1, listener);
    }

    public void runCall(RssName op, RssItem in, ArgumentList args, RssItem out1, RssItem out2) throws QueryException
    {
        run(op.toString(), in, args, out1, listener);
    }

    /**
     * The rows the named operation or script pushes for the input.
     */
    public Vector<AttributeRow> collect(String op, AttributeRow in) throws QueryException
    {
        final Vector<AttributeRow> rows = new Vector<AttributeRow>();
        // Has a listener of its own, so the rows are gathered here and never reach this call's
        // listener; each one is stored as a copy.
        run(op, in, null, null, new RowListener()
        {
            @Override
            public void onRow(OperationCall source, AttributeRow row)
            {
                rows.add(AttributeRow.deepCopy(row, false));
            }
        });
        return rows;
    }

    /**
     * The operation's rows whose attributes equal those of the filter, sorted by the attributes of
     * the order item (a value of DESC sorts that attribute down).
     */
    public Vector runSelect(OperationCall op, RssItem filter, RssItem order, RssItem params) throws QueryException
    {
        // params is the operation's input row; op gives only its name.
        Vector<AttributeRow> rows = collect(op.name, params);
        Vector result = new Vector();
        for(AttributeRow row : rows)
        {
            boolean keep = true;
            if(filter != null)
                for(Object n : filter.getAttributeNames("*", false))
                    keep &= String.valueOf(filter.getValues((String) n, false).get(0)).equals(firstValue(row, (String) n));
            if(keep)
                result.add(row);
        }
        if(order != null)
        {
            final Vector names = order.getAttributeNames("*", false);
            final RssItem by = order;
            // Compares as text, so 10 sorts before 9, and a missing value compares as "null"; the
            // sort is stable, so rows equal on every key keep their order.
            Collections.sort(result, (a, b) -> {
                for(Object n : names)
                {
                    int c = String.valueOf(firstValue((AttributeRow) a, (String) n)).compareTo(String.valueOf(firstValue((AttributeRow) b, (String) n)));
                    // DESC is checked for each attribute, ignoring case; any other value sorts up.
                    if("desc".equalsIgnoreCase(String.valueOf(by.getValues((String) n, false).get(0))))
                        c = -c;
                    if(c != 0)
                        return c;
                }
                return 0;
            });
        }
        return result;
    }

    private static String firstValue(AttributeRow row, String name)
    {
        Vector values = row.getValues(name, false);
        // Null when the row lacks the attribute or has no values for it.
        return values == null || values.isEmpty() ? null : String.valueOf(values.get(0));
    }

    private void run(String op, AttributeRow in, ArgumentList args, AttributeRow out1, RowListener to) throws QueryException
    {
        // Checked before any child is made.
        if(op == null)
            throw new QueryException("rsb:call", "The operation must be specified.");
        final OperationCall child = new RssEngine(this, currentOperation(), op);
        // The child's operation stack holds this call's current operation, then op.
        child.operations.push(op);
        // With out1, each row is copied into it before the listener sees it; out1 is filled even
        // when no listener is set.
        child.listener = out1 == null ? to : new RowListener()
        {
            @Override
            public void onRow(OperationCall source, AttributeRow row) throws QueryException
            {
                out1.copyValues(row, false);
                if(to != null)
                    to.onRow(source, row);
            }
        };
        // A Java operation that Operations finds runs first; a script is looked up only when none
        // is found.
        ScriptOperation operation = Operations.find(op);
        if(operation != null)
        {
            child.script = script;
            // Applied in order: connection values, then the input row, then named arguments, so a
            // named argument is set last.
            child.attributeData.copyValues(new AttributeStore(owner), false);
            if(in != null)
                for(Object n : in.getAttributeNames("*", false))
                    child.attributeData.setValues((String) n, in.getValues((String) n, false));
            if(args != null)
                for(String n : args.named.keySet())
                    child.attributeData.setAttribute(n, args.named.get(n));
            operation.execute(new RssBusFacade((RssEngine) child));
        }
        else
        {
            // The script reads the input row through the context; the child's attributeData is not
            // filled on this path.
            ScriptContext context = new ScriptContext(child, in);
            context.findScript(op).process(context);
        }
    }

    /**
     * Runs the Java operation on a copy of this call's inputs, its rows going to the listener.
     */
    public void execute(ScriptOperation operation, RowListener to) throws QueryException
    {
        // Unlike run, this starts from this call's own attributeData, not from a given row, and
        // adds no connection values.
        OperationCall child = new RssEngine(this, currentOperation(), operation.getLabel());
        child.listener = to;
        child.attributeData.copyValues(attributeData, false);
        operation.execute(new RssBusFacade((RssEngine) child));
    }

    public void pushParams(AttributeRow row)
    {
        params.push(row);
    }

    public void popParams()
    {
        params.pop();
    }

    public AttributeRow getRow()
    {
        return resultData;
    }

    /**
     * Hands the row to the listener.
     */
    public void putRow(AttributeRow row) throws QueryException
    {
        // Rows are dropped when no listener is set.
        if(listener != null)
            listener.onRow(this, row);
    }

    public RssItem getResultData()
    {
        return resultData;
    }

    public RssItem getAttributeData()
    {
        return attributeData;
    }

    public RssItem getParameterData()
    {
        return parameterData;
    }

    public RssCallback getCallback()
    {
        // Callback rows go through putRow and so reach the same listener.
        return (engine, item) -> putRow(item);
    }

    public Object getVariable(String name)
    {
        return vars.get(name);
    }

    public Object getVariableValue(String name) throws QueryException
    {
        Object value = vars.get(name);
        // An unset or removed variable is an error here, while getVariable returns null for it.
        if(value == null)
            throw new QueryException("rsb:call", "The variable " + name + " is not set.");
        return value;
    }

    public void setVariable(String name, Object value)
    {
        // Null removes the variable, since Hashtable cannot store null.
        if(value == null)
            vars.remove(name);
        else
            vars.put(name, value);
    }
}
