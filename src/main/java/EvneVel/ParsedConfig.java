package EvneVel;

/**
 * PropertyBag under the name the settings of a table are read as.
 */
public class ParsedConfig extends PropertyBag
{
}
