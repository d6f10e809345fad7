package EvneVel;

/**
 * Base of the writers of XML output.
 */
public interface XmlWriter
{
}
