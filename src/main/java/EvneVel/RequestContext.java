package EvneVel;

/**
 * The request a row is transformed for.
 */
public class RequestContext
{
}
