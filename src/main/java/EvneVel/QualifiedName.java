package EvneVel;

/**
 * The name of an element: prefix, local name, namespace, and the prefixed name.
 */
public class QualifiedName
{
    public String name = "";
    public String prefix = "";
    public String namespace = "";
    public String localName = "";

    public QualifiedName()
    {
    }

    public QualifiedName(String namespace, String path, String localName, String prefix)
    {
        // Null parts become empty, so name and matches never see null.
        this.namespace = namespace == null ? "" : namespace;
        this.localName = localName == null ? "" : localName;
        this.prefix = prefix == null ? "" : prefix;
        // name is prefix:local, or the local name alone when there is no prefix.
        this.name = this.prefix.length() > 0 ? this.prefix + ":" + this.localName : this.localName;
    }

    /**
     * True for the local name, the prefixed name, or the namespace followed by the local name.
     */
    public boolean matches(String token)
    {
        if(token.equals(localName) || token.equals(name))
            return true;
        // With namespace urn:x, the token urn:x/item matches item; an empty namespace never
        // matches this way.
        String ns = namespace.endsWith("/") ? namespace : namespace + "/";
        return namespace.length() > 0 && token.equals(ns + localName);
    }
}
