package EvneVel;

/**
 * An attribute name taken apart: prefix, name, storage key, pattern and index.
 */
public class AttributeDescriptor
{
    public String prefix;
    public String name;
    /**
     * The whole name with any #N suffix removed, prefix included.
     */
    public String baseName;
    public boolean isPattern;
    public boolean indexed;
    /**
     * 0 when there is no #, -1 for a bare #, else N, which is at least 1.
     */
    public int index;
}
