/*
 * Declares the calls that an operation makes back into the running engine. These run other
 * operations with optional input, arguments and outputs, create and select items, read and set
 * attributes of the current item, push or publish results, and open cursors.
 */
package EvneVel;

/**
 * The API a Java operation or stream writer uses to talk to the running engine.
 */
public interface RssBusApi
{
    void callOperation(String operation) throws QueryException;

    /**
     * Overloads take the operation's name either as a String or as an RssName.
     */
    void callOperation(RssName operation) throws QueryException;

    void callWithInput(RssName operation, RssValue input) throws QueryException;

    void callWithInputAndArgs(RssName operation, RssValue input, RssArguments arguments) throws QueryException;

    void callWithOutputs(String operation, RssValue input, RssArguments arguments, RssValue output1, RssValue output2) throws QueryException;

    RssValue createItem();

    RssValue[] selectItems(String operationName, RssValue filters) throws QueryException;

    /**
     * The overloads differ only in how the operation is named and in whether an order item is
     * passed beside the filters.
     */
    RssValue[] selectItems(String operationName, RssValue filters, RssValue order) throws QueryException;

    RssValue[] selectItems(RssName operationName, RssValue filters) throws QueryException;

    RssValue[] selectItems(RssName operationName, RssValue filters, RssValue order) throws QueryException;

    String getAttribute(String name) throws QueryException;

    String getAttributeFormatted(String name, int format) throws QueryException;

    int getAttributeInt(String name) throws QueryException;

    RssValue getAttributes();

    RssValue getParameters();

    RssValue getResultItem();

    void push() throws QueryException;

    void publish(String title, String link) throws QueryException;

    void setAttribute(String name, String value) throws QueryException;

    Object getProperty(String name);

    Object getPropertyValue(String name) throws QueryException;

    void setProperty(String name, Object value) throws QueryException;

    /**
     * Opens a cursor over the items the named operation gives for the input.
     */
    RssCursor openCursor(RssName operationName, RssValue input) throws QueryException;
}
