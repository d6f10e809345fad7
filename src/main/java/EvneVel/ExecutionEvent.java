package EvneVel;

/**
 * A run that an ExecutionListener hears of.
 */
public interface ExecutionEvent
{
}
