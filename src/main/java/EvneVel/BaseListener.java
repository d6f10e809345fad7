package EvneVel;

/**
 * Base of the listeners of transfer events.
 */
public interface BaseListener
{
}
