/*
 * Holds an enabled flag, a last-modified time and a total size, all zeroed by reset, which the
 * constructor calls. clone is Object's field-by-field copy, which is complete here because every
 * field is a primitive.
 */
package EvneVel;

public class ResettableState
    implements Cloneable
{

    private boolean enabled;
    private long lastModified;
    private long totalSize;

    public ResettableState()
    {
        reset();
    }

    public void reset()
    {
        enabled = false;
        lastModified = 0L;
        totalSize = 0L;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }
}
