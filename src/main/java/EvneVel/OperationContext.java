package EvneVel;

import java.util.Vector;

/**
 * What a Java operation is given: its inputs, its output item and the push of that item. As an
 * ExecutionContext its inputs are read with getString (getObject reads the objects the call
 * holds), its outputs set with setString and emitted with flush; it runs no query source, so it
 * has no function resolver and no options.
 */
public interface OperationContext extends RssBusApi, ExecutionRequest
{
    default String getInput(String name) throws QueryException
    {
        return getAttribute(name);
    }

    default String getInputAt(String name, int index) throws QueryException
    {
        // The index is zero-based but the suffix is one-based, so index 0 reads name#1.
        return getAttribute(name + "#" + (index + 1));
    }

    default ScriptItem getOutputItem()
    {
        // The result item must be an ItemValue wrapping a ScriptItem, or the cast throws
        // ClassCastException.
        return (ScriptItem) ((ItemValue) getResultItem()).getItem();
    }

    /**
     * The item that holds the inputs.
     */
    default ScriptItem getInputItem()
    {
        return (ScriptItem) ((ItemValue) getAttributes()).getItem();
    }

    default void setOutputAttribute(String name, String value) throws QueryException
    {
        setAttribute(name, value);
    }

    default void pushItem() throws QueryException
    {
        push();
    }

    @Override
    default String getString(String name) throws QueryException
    {
        return getInput(name);
    }

    @Override
    default Object getObject(String name)
    {
        return getProperty(name);
    }

    @Override
    default void setString(String name, String value) throws QueryException
    {
        setAttribute(name, value);
    }

    @Override
    default void flush() throws QueryException
    {
        pushItem();
    }

    /**
     * The inputs, each name with all its values.
     */
    @Override
    default PropertyBag getInputs()
    {
        PropertyBag inputs = new PropertyBag();
        AttributeRow row = ((ItemValue) getAttributes()).getItem();
        // Each value is stored as text at its own index, so a null value becomes "null".
        for(Object name : row.getAttributeNames("*", false))
        {
            Vector values = row.getValues((String) name, false);
            // A name with no values adds nothing.
            for(int i = 0; values != null && i < values.size(); i++)
                inputs.setAt((String) name, String.valueOf(values.get(i)), i);
        }
        return inputs;
    }

    @Override
    default FunctionResolver getFunctionResolver(QuerySpec query)
    {
        return null;
    }

    @Override
    default Object getOption(ContextOption option)
    {
        return null;
    }
}
