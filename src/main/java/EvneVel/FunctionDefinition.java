package EvneVel;

/**
 * A function a source knows.
 */
public class FunctionDefinition
{
}
