package EvneVel;

/**
 * A setting given to a transfer as Name=Value; its name is matched without regard to case.
 */
public class ConfigProperty
{
    private final String name;
    private final String value;

    public ConfigProperty(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * name must not be null; a null other gives false.
     */
    public boolean hasName(String other)
    {
        return name.equalsIgnoreCase(other);
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
