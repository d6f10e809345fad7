package EvneVel;

/**
 * The context a ContextHolder is built with.
 */
public class Context
{
}
