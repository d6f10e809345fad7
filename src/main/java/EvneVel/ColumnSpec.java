package EvneVel;

/**
 * The columns a select list asks for, by their names in the source.
 */
public class ColumnSpec
{
    public final String[] names;

    public ColumnSpec(String[] names)
    {
        this.names = names;
    }
}
