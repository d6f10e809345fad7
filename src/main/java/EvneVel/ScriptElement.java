package EvneVel;

/**
 * A script that can be run in a ScriptContext.
 */
public interface ScriptElement
{
    ScriptMetadata getMetadata();

    void process(ScriptContext context) throws QueryException;
}
