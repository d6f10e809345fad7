package EvneVel;

/**
 * A step of a run that an ExecutionListener hears of.
 */
public interface ExecutionStep
{
}
