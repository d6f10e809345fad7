package EvneVel;

/**
 * Marker interface.
 */
public interface Marker { }
