package EvneVel;

/**
 * One step of a StepGroup.
 */
public interface StepItem extends StepElement
{
}
