package EvneVel;

/**
 * ProviderContext under the name the steps use.
 */
public interface StepContainer extends ProviderContext
{
}
