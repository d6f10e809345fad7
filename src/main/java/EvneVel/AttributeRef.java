/*
 * Keeps a reference string with the element it was written on, and resolves it anew through the
 * given ScriptContext on each getValue call.
 */
package EvneVel;

/**
 * A reference to an attribute, written attr or item.attr.
 */
public class AttributeRef
{
    private final String reference;
    private final XmlNode element;

    public AttributeRef(String reference, XmlNode element)
    {
        this.reference = reference;
        this.element = element;
    }

    public String getReference()
    {
        return reference;
    }

    public String getValue(ScriptContext context) throws QueryException
    {
        return context.resolve(reference, element);
    }
}
