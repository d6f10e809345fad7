package EvneVel;

/**
 * XmlItem, the cloneable base of the parts of a parsed XML tree, under the name tree entries use.
 */
public abstract class BaseObject extends XmlItem
{
}
