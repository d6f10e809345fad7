package EvneVel;

/**
 * XmlDiscoveryHandler as BackwardsCompatibilityMode reaches it.
 */
public class LegacyXmlHandler extends XmlDiscoveryHandler
{
}
