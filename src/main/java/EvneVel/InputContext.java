package EvneVel;

/**
 * An item handed to or out of a call.
 */
public interface InputContext
{
}
