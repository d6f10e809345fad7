package EvneVel;

/**
 * ParameterDef under the name the steps use.
 */
public interface StepParameter extends ParameterDef
{
}
