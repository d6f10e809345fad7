/*
 * Splits the qualified attribute name at its first colon into a prefix and a local name, and
 * stores a null value as empty text.
 */
package EvneVel;

/**
 * An attribute of an element; its key is the prefixed name.
 */
public class XmlAttribute extends AttributePair
{
    private final String prefix;
    private final String name;

    public XmlAttribute(String qname, String value)
    {
        super(qname, value == null ? "" : value);
        // xs:type gives prefix xs and name type; type alone gives an empty prefix.
        int colon = qname.indexOf(':');
        this.prefix = colon >= 0 ? qname.substring(0, colon) : "";
        this.name = colon >= 0 ? qname.substring(colon + 1) : qname;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getName()
    {
        return name;
    }
}
