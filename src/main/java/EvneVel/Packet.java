package EvneVel;

/**
 * SerializedEntry under the name packets use.
 */
class Packet extends SerializedEntry {}
