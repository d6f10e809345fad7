package EvneVel;

/**
 * A row handed to or out of a call; a detached item no longer belongs to the call.
 */
public class InputItem implements InputContext
{
    private final AttributeRow source;
    /**
     * Starts false, so a new item belongs to the call until set otherwise.
     */
    private boolean detached;

    public InputItem(AttributeRow source)
    {
        this.source = source;
    }

    public AttributeRow getSource()
    {
        return source;
    }

    public void setDetached(boolean detached)
    {
        this.detached = detached;
    }
}
