package EvneVel;

public interface Marker {}
