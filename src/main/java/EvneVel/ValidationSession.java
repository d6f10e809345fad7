package EvneVel;

/**
 * ErrorSink under the name the message model uses.
 */
interface ValidationSession extends ErrorSink {}
