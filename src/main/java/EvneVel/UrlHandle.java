package EvneVel;

/**
 * A part of a request that a protocol may check.
 */
public class UrlHandle
{
}
