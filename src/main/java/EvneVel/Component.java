package EvneVel;

/**
 * A script element as a visitor sees it.
 */
public interface Component
{
    void accept(ComponentVisitor visitor) throws ScriptException;
}
