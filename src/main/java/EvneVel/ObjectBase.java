package EvneVel;

/**
 * Base of the program's plain objects.
 */
class ObjectBase
{
}
