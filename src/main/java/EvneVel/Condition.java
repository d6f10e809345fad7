package EvneVel;

/**
 * A test a script element makes before its body runs.
 */
public abstract class Condition
{
    protected XmlNode element;
    protected String comparand;
    protected AttributeRef attribute;
    protected String action;
    protected AttributeRef item;
    protected String operator;

    public abstract String getName();

    /**
     * With the notnull operator: true when the attribute has a non-empty value, or the item exists.
     */
    public boolean evaluate(ScriptContext context) throws QueryException
    {
        // Any operator but notnull throws. An attribute, when set, is tested instead of the item;
        // an empty value counts as absent.
        if(!"notnull".equals(operator))
            throw new ScriptException(getName(), "Unknown operator " + operator + ".", element);
        if(attribute != null)
            return !StringUtil.isEmpty(attribute.getValue(context));
        return context.getItem(item.getReference()) != null;
    }
}
