package EvneVel;

/**
 * SerializedEntry under the name blocks use.
 */
class Block extends SerializedEntry {}
