package EvneVel;

/**
 * The XML declaration of a parsed document.
 */
public class XmlDeclaration
{
}
