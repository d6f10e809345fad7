package EvneVel;

/**
 * SerializedEntry under the name messages use.
 */
class MessageBase extends SerializedEntry {}
