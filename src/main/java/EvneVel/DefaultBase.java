package EvneVel;

/**
 * Default base class definition
 */
class DefaultBase extends ObjectBase
{
}
