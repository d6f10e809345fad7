package EvneVel;

/**
 * A step of a procedure, or a group of them.
 */
public interface StepElement
{
}
