package EvneVel;

/**
 * What a Java operation is given: its inputs, its output item and the push of that item.
 */
public interface OperationContext extends RssBusApi
{
    default String getInput(String name) throws QueryException
    {
        return getAttribute(name);
    }

    default String getInputAt(String name, int index) throws QueryException
    {
        return getAttribute(name + "#" + (index + 1));
    }

    default ScriptItem getOutputItem()
    {
        return (ScriptItem) ((ItemValue) getResultItem()).getItem();
    }

    default void pushItem() throws QueryException
    {
        push();
    }
}
