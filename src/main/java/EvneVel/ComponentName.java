package EvneVel;

/**
 * The names an element may be written under, such as default, rsb:default and api:default.
 */
public class ComponentName
{
    private final String[] aliases;

    public ComponentName(String... aliases)
    {
        this.aliases = aliases;
    }

    /**
     * Matches ignoring case and returns the alias as listed; errors use the first alias, so at
     * least one must be given.
     */
    public String resolve(XmlNode node) throws ComponentException
    {
        for(String alias : aliases)
            if(alias.equalsIgnoreCase(node.getName()))
                return alias;
        throw new ComponentException(aliases[0], "Unknown element " + node.getName() + ".", node);
    }
}
