package EvneVel;

/**
 * An xmlns declaration: a prefix and the namespace it stands for.
 */
public class NamespaceDeclaration
{
    /**
     * Both values are fixed at construction.
     */
    private final String prefix;
    private final String uri;

    public NamespaceDeclaration(String prefix, String uri)
    {
        this.prefix = prefix;
        this.uri = uri;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getUri()
    {
        return uri;
    }
}
