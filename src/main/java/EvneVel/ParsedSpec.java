package EvneVel;

/**
 * A helper for a parsed spec.
 */
public class ParsedSpec
{
    /**
     * The getters do not return the fields their names suggest. getPrimary returns source,
     * getSecondary returns primary, getElements returns secondary, and getName returns elements.
     */
    private final SpecHeader header;
    private final Transformation source;
    private final Transformation primary;
    private final SpecElement[] secondary;
    private final String elements;

    /**
     * Creates a parsed spec.
     *
     */
    public ParsedSpec(final SpecHeader header, final Transformation source, final Transformation primary, final SpecElement[] secondary, final String elements)
    {
        this.header = header;
        this.source = source;
        this.primary = primary;
        this.secondary = secondary;
        this.elements = elements;
    }

    /**
     * Returns the name
     *
     */
    public String getName()
    {
        return elements;
    }

    /**
     * Returns the header
     *
     */
    public SpecHeader getHeader()
    {
        return header;
    }

    /**
     * Returns the primary transformation
     *
     */
    public Transformation getPrimary()
    {
        // This returns the source argument passed to the constructor, not primary.
        return source;
    }

    /**
     * Returns the secondary transformation.
     *
     */
    public Transformation getSecondary()
    {
        // This returns the primary argument passed to the constructor.
        return primary;
    }

    /**
     * Returns the elements of the spec.
     *
     */
    public SpecElement[] getElements()
    {
        return secondary;
    }
}
