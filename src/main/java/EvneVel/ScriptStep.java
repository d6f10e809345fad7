package EvneVel;

/**
 * The component of a script element that runs on its own: the visitor runs it when it enters it.
 */
public class ScriptStep implements Component
{
    final Node node;

    public ScriptStep(Node node)
    {
        this.node = node;
    }

    @Override
    public void accept(ComponentVisitor visitor) throws ScriptException
    {
        visitor.setLocation(node.location);
        visitor.enter(this);
        visitor.leave(this);
    }
}
