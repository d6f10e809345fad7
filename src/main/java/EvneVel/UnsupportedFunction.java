package EvneVel;

/**
 * A function a source knows but cannot compute.
 */
public class UnsupportedFunction extends FunctionDefinition
{
}
