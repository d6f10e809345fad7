package EvneVel;

/**
 * Base of the parts of a parsed XML tree; copies are made with clone.
 */
public abstract class XmlItem implements Cloneable
{
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone gives a shallow copy, so objects referred to by fields are shared with the
        // original.
        return super.clone();
    }
}
