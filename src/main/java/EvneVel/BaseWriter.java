package EvneVel;

/**
 * Base of the writers of catalog output.
 */
public interface BaseWriter
{
}
