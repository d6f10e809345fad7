package EvneVel;

/**
 * A script that a call can run.
 */
public interface ScriptCallable extends ScriptElement
{
}
