package EvneVel;

/**
 * Walks script components: the location of each, its entry, its exit and its errors.
 */
public interface ComponentVisitor
{
    void setLocation(Object location) throws ScriptException;

    void enter(Component component) throws ScriptException;

    void leave(Component component) throws ScriptException;

    void error(Component component, ScriptException error) throws ScriptException;
}
