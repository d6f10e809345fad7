package EvneVel;

/**
 * Base of the script formatters.
 */
public abstract class BaseScriptFunction
{
}
